/**
 * Stand-in for haibin CalendarView (not served). It keeps the month shown, the selected day and
 * the marked days (schemes) for real: scrollToNext/scrollToPre change the month, tell the
 * OnMonthChangeListener and select today (in today's month) or the 1st; a tap on a day asks the
 * OnCalendarInterceptListener, then selects it (moving to its month when it lies outside) and
 * tells the OnCalendarSelectListener. The month grid (six weeks, from Sunday) is drawn by the view
 * class named in the layout attribute month_view (a MonthView or MultiMonthView subclass with a
 * (Context) constructor); without it plain day numbers are drawn.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2099;

    private int mShowYear;
    private int mShowMonth;
    private Calendar mSelected;
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarInterceptListener mInterceptListener;
    private BaseView mMonthView;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelected = today();
        mShowYear = mSelected.getYear();
        mShowMonth = mSelected.getMonth();
        String monthViewClass = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("month_view".equals(attrs.getAttributeName(i))) {
                monthViewClass = attrs.getAttributeValue(i);
            }
        }
        if (monthViewClass != null) {
            try {
                mMonthView = (BaseView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("month_view " + monthViewClass + " cannot be made", e);
            }
            mMonthView.mCalendarView = this;
            addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            setWillNotDraw(false);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        }
    }

    /** Without a fixed height, six rows of 56dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = (int) (6 * 56 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
        refresh();
    }

    /** Today's year. */
    public int getCurYear() {
        return today().getYear();
    }

    /** Today's month, 1 to 12. */
    public int getCurMonth() {
        return today().getMonth();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /**
     * smoothScroll is ignored in this stub, which switches the month at once, unlike the library,
     * which moves its month pager with or without animation as the flag says.
     */
    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    /**
     * As in scrollToNext, smoothScroll is ignored here and the month changes at once.
     */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    public void clearSchemeDate() {
        mSchemes.clear();
        refresh();
    }

    /** Marks days; the map is keyed by each day's toString(), "yyyyMMdd". */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        mSchemes.putAll(schemes);
        refresh();
    }

    private void moveMonth(int delta) {
        int index = mShowYear * 12 + (mShowMonth - 1) + delta;
        int year = index / 12;
        if (year < MIN_YEAR || year > MAX_YEAR) {
            return;
        }
        mShowYear = year;
        mShowMonth = index % 12 + 1;
        if (mMonthChangeListener != null) {
            mMonthChangeListener.onMonthChange(mShowYear, mShowMonth);
        }
        Calendar today = today();
        Calendar day = today.getYear() == mShowYear && today.getMonth() == mShowMonth
                ? today : newDay(mShowYear, mShowMonth, 1);
        if (!isIntercepted(day)) {
            mSelected = day;
            if (mSelectListener != null) {
                mSelectListener.onCalendarSelect(day, false);
            }
        }
        refresh();
    }

    /** A tap on a day of the grid. */
    void onItemClick(Calendar calendar) {
        if (!isInRange(calendar)) {
            if (mSelectListener != null) {
                mSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (isIntercepted(calendar)) {
            if (mInterceptListener != null) {
                mInterceptListener.onCalendarInterceptClick(calendar, true);
            }
            return;
        }
        mSelected = calendar;
        if (calendar.getYear() != mShowYear || calendar.getMonth() != mShowMonth) {
            mShowYear = calendar.getYear();
            mShowMonth = calendar.getMonth();
            if (mMonthChangeListener != null) {
                mMonthChangeListener.onMonthChange(mShowYear, mShowMonth);
            }
        }
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(calendar, true);
        }
        refresh();
    }

    boolean isInRange(Calendar calendar) {
        return calendar.getYear() >= MIN_YEAR && calendar.getYear() <= MAX_YEAR;
    }

    boolean isIntercepted(Calendar calendar) {
        return mInterceptListener != null && mInterceptListener.onCalendarIntercept(calendar);
    }

    boolean isSelected(Calendar calendar) {
        return calendar.isSameDay(mSelected);
    }

    /** The six weeks shown for the current month, starting on the Sunday on or before the 1st. */
    List<Calendar> getMonthItems() {
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(mShowYear, mShowMonth - 1, 1);
        cursor.add(java.util.Calendar.DAY_OF_MONTH, 1 - cursor.get(java.util.Calendar.DAY_OF_WEEK));
        return daysFrom(cursor, 42);
    }

    /** The week, Sunday to Saturday, of the selected day. */
    List<Calendar> getWeekItems() {
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        cursor.clear();
        cursor.set(mSelected.getYear(), mSelected.getMonth() - 1, mSelected.getDay());
        cursor.add(java.util.Calendar.DAY_OF_MONTH, 1 - cursor.get(java.util.Calendar.DAY_OF_WEEK));
        return daysFrom(cursor, 7);
    }

    private List<Calendar> daysFrom(java.util.Calendar cursor, int count) {
        List<Calendar> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Calendar day = newDay(cursor.get(java.util.Calendar.YEAR), cursor.get(java.util.Calendar.MONTH) + 1,
                    cursor.get(java.util.Calendar.DAY_OF_MONTH));
            days.add(day);
            cursor.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private Calendar newDay(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setCurrentMonth(year == mShowYear && month == mShowMonth);
        Calendar marked = mSchemes.get(calendar.toString());
        if (marked != null) {
            calendar.setSchemes(marked.getSchemes());
        }
        return calendar;
    }

    private static Calendar today() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        Calendar calendar = new Calendar();
        calendar.setYear(now.get(java.util.Calendar.YEAR));
        calendar.setMonth(now.get(java.util.Calendar.MONTH) + 1);
        calendar.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
        return calendar;
    }

    private void refresh() {
        if (mMonthView != null) {
            mMonthView.invalidate();
        }
        invalidate();
    }

    /** Plain day numbers, used when no month_view is named. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMonthView != null) {
            return;
        }
        List<Calendar> items = getMonthItems();
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / 6f;
        for (int i = 0; i < items.size(); i++) {
            Calendar day = items.get(i);
            mPaint.setColor(isSelected(day) ? 0xFF2196F3 : day.isCurrentMonth() ? 0xFF111111 : 0xFFBBBBBB);
            mPaint.setFakeBoldText(day.getSchemes() != null);
            canvas.drawText(String.valueOf(day.getDay()), (i % 7 + 0.5f) * cellWidth,
                    (i / 7 + 0.5f) * cellHeight - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMonthView != null || getWidth() == 0 || getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = Math.min(5, (int) (event.getY() * 6 / getHeight())) * 7
                    + Math.min(6, (int) (event.getX() * 7 / getWidth()));
            onItemClick(getMonthItems().get(index));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
