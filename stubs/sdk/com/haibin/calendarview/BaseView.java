/**
 * Stand-in for haibin CalendarView (not served): the base of the month and week views. It lays
 * the days shown out in a grid of seven columns, sets the item size and text baseline, calls
 * onPreviewHook and lets the subclass draw each day through its hooks; a tap on a day is handed to
 * the CalendarView.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public abstract class BaseView extends View {

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;
    CalendarView mCalendarView;

    public BaseView(Context context) {
        super(context);
        float textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        setupTextPaint(mCurMonthTextPaint, 0xFF111111, textSize);
        setupTextPaint(mOtherMonthTextPaint, 0xFFBBBBBB, textSize);
        setupTextPaint(mCurDayTextPaint, Color.RED, textSize);
        setupTextPaint(mSchemeTextPaint, 0xFF111111, textSize);
        setupTextPaint(mSelectTextPaint, 0xFF111111, textSize);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setColor(0xFFEFEFEF);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x80CFCFCF);
    }

    private static void setupTextPaint(Paint paint, int color, float textSize) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    /** Whether the day lies inside the calendar's range. */
    protected final boolean isInRange(Calendar calendar) {
        return mCalendarView == null || mCalendarView.isInRange(calendar);
    }

    /** Whether the app's OnCalendarInterceptListener blocks the day. */
    protected final boolean onCalendarIntercept(Calendar calendar) {
        return mCalendarView != null && mCalendarView.isIntercepted(calendar);
    }

    /** Called before drawing, once the item size is known. */
    protected abstract void onPreviewHook();

    /** The days this view shows, seven a row. */
    abstract List<Calendar> getItems();

    /** Draws one day through the subclass's hooks. */
    abstract void drawItem(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCalendarView == null) {
            return;
        }
        List<Calendar> items = getItems();
        measureItems(items);
        onPreviewHook();
        for (int i = 0; i < items.size(); i++) {
            Calendar calendar = items.get(i);
            boolean hasScheme = calendar.getSchemes() != null && !calendar.getSchemes().isEmpty();
            drawItem(canvas, calendar, (i % 7) * mItemWidth, (i / 7) * mItemHeight, hasScheme,
                    mCalendarView.isSelected(calendar));
        }
    }

    /** Item size and text baseline for the view's size. */
    private void measureItems(List<Calendar> items) {
        int rows = (items.size() + 6) / 7;
        mItemWidth = getWidth() / 7;
        mItemHeight = getHeight() / Math.max(1, rows);
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCalendarView == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<Calendar> items = getItems();
            measureItems(items);
            // Any ACTION_UP counts as a tap here, even after a drag; the library drops a touch
            // that moved too far.
            int index = (int) (event.getY() / mItemHeight) * 7 + Math.min(6, (int) (event.getX() / mItemWidth));
            if (index >= 0 && index < items.size()) {
                mCalendarView.onItemClick(items.get(index));
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
