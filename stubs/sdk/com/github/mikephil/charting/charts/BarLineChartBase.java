/**
 * Stand-in for MPAndroidChart v3.1.0 (not served): the base of line and bar charts. It draws
 * plainly over the view's size: x-axis labels and grid below the values, the left y-axis labels
 * inside the chart, the values (by the subclass), the highlight and a one-row legend at the
 * bottom. Zooming and dragging are not rebuilt: every value is always shown.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The x-axis here is always drawn below the values, where the library's default x-axis position is
 * at the top. No description text is drawn either, while the library shows one by default.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final RectF mContent = new RectF();
    protected float mXMin;
    protected float mXMax;
    protected float mYMin;
    protected float mYMax;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;
    private boolean mDrawBorders = false;
    private int mBorderColor = Color.BLACK;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    /** The stand-in always shows all values, so there is no view port to move; it redraws. */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        invalidate();
    }

    /** The stand-in always shows all values unscaled; it redraws. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        invalidate();
    }

    /** Space in x units added on both sides of the values. */
    protected float getXSpace() {
        return 0f;
    }

    protected float xToPx(float x) {
        return mContent.left + (x - mXMin) / (mXMax - mXMin) * mContent.width();
    }

    protected float yToPx(float y) {
        return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        // The right axis is laid out over the left axis's value range. In the library, each axis
        // has its own range, taken from the data sets that depend on it.
        drawYAxis(canvas, mAxisRight, false);
        int saveId = canvas.save();
        canvas.clipRect(0f, 0f, mPhaseX >= 1f ? getWidth() : mContent.left + mContent.width() * mPhaseX, getHeight());
        drawData(canvas);
        canvas.restoreToCount(saveId);
        if (mHighlight != null) {
            drawHighlighted(canvas);
        }
        if (mDrawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
            mPaint.setPathEffect(null);
            mPaint.setColor(mBorderColor);
            canvas.drawRect(mContent, mPaint);
        }
        drawLegend(canvas);
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawHighlighted(Canvas canvas);

    @Override
    protected void calcBounds() {
        float space = getXSpace();
        mXMin = mData.getXMin() - space;
        mXMax = mData.getXMax() + space;
        if (mXMax - mXMin <= 0f) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        // Unless a custom minimum is set, the y minimum is never above zero, and only the top gets
        // ten percent extra space. The library's default y-axis starts at the data minimum less
        // ten percent of the range and is not held at zero.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, mData.getYMin());
        float range = mData.getYMax() - mYMin;
        mYMax = mYMin + (range > 0f ? range * 1.1f : 1f);

        float pad = Utils.convertDpToPixel(10f);
        float bottom = getHeight() - getPaddingBottom() - pad - Utils.convertDpToPixel(getExtraBottomOffset());
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            bottom -= mXAxis.getTextSize() + mXAxis.getYOffset();
        }
        if (mLegend.isEnabled()) {
            bottom -= Math.max(mLegend.getFormSize(), mLegend.getTextSize()) + mLegend.getYOffset() * 2;
        }
        mContent.set(getPaddingLeft() + pad, getPaddingTop() + pad, getWidth() - getPaddingRight() - pad,
                Math.max(getPaddingTop() + pad + 1f, bottom));
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        if (mXAxis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(mContent.left, mContent.bottom, mContent.right, mContent.bottom, mPaint);
        }
        List<Float> values = axisValues(mXAxis, mData.getXMin(), mData.getXMax());
        for (float value : values) {
            float x = xToPx(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.LTGRAY);
                mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
                mPaint.setPathEffect(null);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                String text = mXAxis.getFormattedLabel(value);
                if (text == null) {
                    continue;
                }
                setTextPaint(mXAxis.getTextColor(), mXAxis.getTextSize(), Paint.Align.CENTER);
                if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = mPaint.measureText(text) / 2f;
                    x = Math.max(half, Math.min(x, getWidth() - half));
                }
                canvas.drawText(text, x, mContent.bottom + mXAxis.getYOffset() + mXAxis.getTextSize(), mPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        mPaint.setStrokeWidth(Utils.convertDpToPixel(1f));
        float axisX = left ? mContent.left : mContent.right;
        if (axis.isDrawAxisLineEnabled()) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setPathEffect(null);
            mPaint.setColor(Color.GRAY);
            canvas.drawLine(axisX, mContent.top, axisX, mContent.bottom, mPaint);
        }
        for (float value : axisValues(axis, mYMin, mYMax)) {
            float y = yToPx(value);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.LTGRAY);
                mPaint.setPathEffect(axis.getGridDashPathEffect());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
                mPaint.setPathEffect(null);
            }
            if (axis.isDrawLabelsEnabled()) {
                String text = axis.getFormattedLabel(value);
                if (text == null) {
                    continue;
                }
                // The library's default places y-axis labels outside the chart area.
                setTextPaint(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float pad = Utils.convertDpToPixel(2f);
                canvas.drawText(text, left ? axisX + pad : axisX - pad, y + axis.getYOffset(), mPaint);
            }
        }
    }

    /** Label positions: labelCount evenly spaced values when forced, else steps of a round interval. */
    private static List<Float> axisValues(AxisBase axis, float min, float max) {
        List<Float> values = new ArrayList<>();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + i * (max - min) / (count - 1));
            }
            return values;
        }
        double range = Math.max(max - min, 1e-6);
        double step = range / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(step)));
        step = Math.round(step / magnitude) * magnitude;
        if (step <= 0) {
            step = magnitude;
        }
        if (axis.isGranularityEnabled() && step < axis.getGranularity()) {
            step = axis.getGranularity();
        }
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-4; v += step) {
            values.add((float) v);
        }
        return values;
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        List<LegendEntry> entries = mLegend.getCustom();
        if (entries == null) {
            entries = new ArrayList<>();
            for (DataSet<? extends Entry> set : mData.getDataSets()) {
                if (set instanceof BarDataSet && ((BarDataSet) set).getStackLabels().length > 0) {
                    String[] labels = ((BarDataSet) set).getStackLabels();
                    for (int i = 0; i < labels.length; i++) {
                        entries.add(new LegendEntry(labels[i], mLegend.getForm(), Float.NaN, Float.NaN, null, set.getColor(i)));
                    }
                } else {
                    entries.add(new LegendEntry(set.getLabel(), mLegend.getForm(), Float.NaN, Float.NaN, null, set.getColor()));
                }
            }
        }
        setTextPaint(mLegend.getTextColor(), mLegend.getTextSize(), Paint.Align.LEFT);
        float total = 0f;
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry entry = entries.get(i);
            total += formSize(entry) + mLegend.getFormToTextSpace() + mPaint.measureText(label(entry));
            if (i > 0) {
                total += mLegend.getXEntrySpace();
            }
        }
        float rowHeight = Math.max(mLegend.getFormSize(), mLegend.getTextSize());
        float centerY = getHeight() - getPaddingBottom() - mLegend.getYOffset() - rowHeight / 2f;
        // The legend is always centred in one row, and each form is drawn as a filled circle
        // whatever mLegend.getForm() returns. The library aligns the legend left by default and
        // draws the chosen form shape, which is a square by default.
        float x = (getWidth() - total) / 2f;
        for (LegendEntry entry : entries) {
            float size = formSize(entry);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(entry.formColor);
            canvas.drawCircle(x + size / 2f, centerY, size / 2f, mPaint);
            x += size + mLegend.getFormToTextSpace();
            setTextPaint(mLegend.getTextColor(), mLegend.getTextSize(), Paint.Align.LEFT);
            canvas.drawText(label(entry), x, centerY + mLegend.getTextSize() / 3f, mPaint);
            x += mPaint.measureText(label(entry)) + mLegend.getXEntrySpace();
        }
    }

    private float formSize(LegendEntry entry) {
        return Float.isNaN(entry.formSize) ? mLegend.getFormSize() : Utils.convertDpToPixel(entry.formSize);
    }

    private static String label(LegendEntry entry) {
        return entry.label == null ? "" : entry.label;
    }

    /** Text of a value drawn beside its point or bar. */
    protected static String formatValue(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format(java.util.Locale.US, "%.1f", value);
    }

    protected void setTextPaint(int color, float size, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(color);
        mPaint.setTextSize(size);
        mPaint.setTextAlign(align);
    }
}
