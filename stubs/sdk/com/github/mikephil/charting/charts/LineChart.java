/** Stand-in for MPAndroidChart v3.1.0 (not served): draws each line data set as a line (straight or cubic), with optional fill, circles and values. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            float prevX = 0f;
            float prevY = 0f;
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPx(e.getX());
                float y = yToPx(e.getY());
                if (i == 0) {
                    line.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                    float dx = (x - prevX) / 2f;
                    line.cubicTo(prevX + dx, prevY, x - dx, y, x, y);
                } else {
                    line.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill always runs down to the bottom of the chart area. The library's default
                // fill instead goes to zero when the set's values cross zero.
                fill.lineTo(prevX, mContent.bottom);
                fill.lineTo(xToPx(set.getEntryForIndex(0).getX()), mContent.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    int saveId = canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                    drawable.draw(canvas);
                    canvas.restoreToCount(saveId);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor(set.getColor());
                    mPaint.setAlpha(85);
                    canvas.drawPath(fill, mPaint);
                    mPaint.setAlpha(255);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setStrokeWidth(set.getLineWidth());
            mPaint.setColor(set.getColor());
            canvas.drawPath(line, mPaint);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPx(e.getX());
                float y = yToPx(e.getY());
                if (set.isDrawCirclesEnabled()) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, set.getCircleRadius(), mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, set.getCircleHoleRadius(), mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    setTextPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                    canvas.drawText(formatValue(e.getY()), x, y - Utils.convertDpToPixel(5f), mPaint);
                }
            }
        }
    }

    @Override
    protected void drawHighlighted(Canvas canvas) {
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        Entry e = getEntryForHighlight(mHighlight);
        if (e == null || !set.isHighlightEnabled()) {
            return;
        }
        float x = xToPx(e.getX());
        float y = yToPx(e.getY());
        mPaint.setStyle(Paint.Style.STROKE);
        // Highlight lines here are 1dp wide, while the library's default highlight line width is
        // 0.5dp.
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        mPaint.setColor(set.getHighLightColor());
        mPaint.setPathEffect(set.getDashPathEffectHighlight());
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        mPaint.setPathEffect(null);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        float bestDx = Float.MAX_VALUE;
        float bestDy = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(xToPx(e.getX()) - x);
                float dy = Math.abs(yToPx(e.getY()) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx;
                    bestDy = dy;
                    best = new Highlight(e.getX(), e.getY(), s, -1);
                }
            }
        }
        return best;
    }

    @Override
    protected float[] getMarkerPosition(Entry entry, Highlight h) {
        return new float[]{xToPx(entry.getX()), yToPx(entry.getY())};
    }
}
