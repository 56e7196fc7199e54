/** Stand-in for MPAndroidChart v3.1.0 (not served): draws bar data sets as bars; stacked entries as one segment per value. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

/**
 * Stacked segments are drawn from zero upward in the order of their values, and negative values
 * are included in that running sum, so a negative segment overlaps the one below it; the library
 * stacks negative values downward from zero, apart from the positive ones.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private boolean mFitBars = false;
    private boolean mDrawBarShadow = false;
    private boolean mDrawValueAboveBar = true;
    private boolean mHighlightFullBar = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds half a bar width on both sides so the outer bars are shown whole. */
    public void setFitBars(boolean enabled) {
        mFitBars = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBar = enabled;
    }

    @Override
    protected float getXSpace() {
        return mFitBars ? mData.getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        for (BarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = xToPx(e.getX() - half);
                float right = xToPx(e.getX() + half);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                if (mDrawBarShadow) {
                    mPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, right, mContent.bottom, mPaint);
                }
                float[] vals = e.getYVals();
                if (vals != null) {
                    float base = 0f;
                    for (int k = 0; k < vals.length; k++) {
                        mPaint.setColor(set.getColor(k));
                        canvas.drawRect(left, yToPx(base + vals[k]), right, yToPx(base), mPaint);
                        base += vals[k];
                    }
                } else {
                    mPaint.setColor(set.getColor());
                    canvas.drawRect(left, yToPx(e.getY()), right, yToPx(Math.max(0f, mYMin)), mPaint);
                }
                // Only one label is drawn per bar: the entry's y at the top of the bar. For
                // stacked entries, the library draws one label for each segment.
                if (set.isDrawValuesEnabled()) {
                    setTextPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                    float top = yToPx(e.getY());
                    float y = mDrawValueAboveBar ? top - Utils.convertDpToPixel(4f) : top + set.getValueTextSize();
                    canvas.drawText(formatValue(e.getY()), (left + right) / 2f, y, mPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas) {
        BarDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry entry = getEntryForHighlight(mHighlight);
        if (!(entry instanceof BarEntry) || !set.isHighlightEnabled()) {
            return;
        }
        BarEntry e = (BarEntry) entry;
        float half = mData.getBarWidth() / 2f;
        float top = e.getY();
        float bottom = Math.max(0f, mYMin);
        int stack = mHighlight.getStackIndex();
        if (!mHighlightFullBar && stack >= 0 && e.getYVals() != null) {
            bottom = 0f;
            for (int k = 0; k < stack; k++) {
                bottom += e.getYVals()[k];
            }
            top = bottom + e.getYVals()[stack];
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(set.getHighLightColor());
        mPaint.setAlpha(120);
        canvas.drawRect(xToPx(e.getX() - half), yToPx(top), xToPx(e.getX() + half), yToPx(bottom), mPaint);
        mPaint.setAlpha(255);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            BarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float dx = Math.abs(xToPx(e.getX()) - x);
                if (dx < bestDx) {
                    bestDx = dx;
                    best = new Highlight(e.getX(), e.getY(), s, stackIndexAt(e, y));
                }
            }
        }
        return best;
    }

    /** The stack segment under a pixel y: the lowest one below it, the top one above the bar. */
    private int stackIndexAt(BarEntry e, float y) {
        float[] vals = e.getYVals();
        if (vals == null || vals.length == 0) {
            return -1;
        }
        float base = 0f;
        for (int k = 0; k < vals.length; k++) {
            base += vals[k];
            if (y >= yToPx(base)) {
                return k;
            }
        }
        return vals.length - 1;
    }

    @Override
    protected float[] getMarkerPosition(Entry entry, Highlight h) {
        float top = entry.getY();
        float[] vals = entry instanceof BarEntry ? ((BarEntry) entry).getYVals() : null;
        if (vals != null && h.getStackIndex() >= 0) {
            top = 0f;
            for (int k = 0; k <= h.getStackIndex(); k++) {
                top += vals[k];
            }
        }
        return new float[]{xToPx(entry.getX()), yToPx(top)};
    }
}
