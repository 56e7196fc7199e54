/**
 * Stand-in for Android-PickerView 4.1.x (not served): the six wheels of a date/time picker.
 * The wheels (year, month, day, hours, minutes, seconds) are created inside the given view (an
 * empty horizontal LinearLayout in the app's layout); the ones not in the type array are hidden.
 * Month and day follow the chosen year and month and stay within the range dates; getTime gives
 * the chosen time as "yyyy-MM-dd HH:mm:ss", the pattern of dateFormat. The lunar calendar is not
 * rebuilt: the wheels are always Gregorian.
 */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.listener.ISelectTimeCallback;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class WheelTime {

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private final WheelView[] mWheels = new WheelView[6];
    private int mStartYear = 1900;
    private int mEndYear = 2100;
    private int mStartMonth = 1;
    private int mEndMonth = 12;
    private int mStartDay = 1;
    private int mEndDay = 31;
    private boolean mLunar;
    private ISelectTimeCallback mSelectChangeCallback;

    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        for (int i = 0; i < mWheels.length; i++) {
            WheelView wheel = new WheelView(view.getContext());
            wheel.setGravity(gravity);
            wheel.setTextSize(textSize);
            wheel.setVisibility(type != null && i < type.length && type[i] ? View.VISIBLE : View.GONE);
            if (view instanceof LinearLayout) {
                ((LinearLayout) view).addView(wheel, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            } else if (view instanceof ViewGroup) {
                ((ViewGroup) view).addView(wheel);
            }
            mWheels[i] = wheel;
        }
        mWheels[0].setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateMonthAndDay();
                notifyChanged();
            }
        });
        mWheels[1].setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDay();
                notifyChanged();
            }
        });
        for (int i = 2; i < mWheels.length; i++) {
            mWheels[i].setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    notifyChanged();
                }
            });
        }
    }

    public void setLunarMode(boolean lunar) {
        mLunar = lunar;
    }

    public void setStartYear(int startYear) {
        mStartYear = startYear;
    }

    public void setEndYear(int endYear) {
        mEndYear = endYear;
    }

    /** Limits the wheels to the dates from startDate to endDate; either may be null. */
    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) {
            mStartYear = startDate.get(Calendar.YEAR);
            mStartMonth = startDate.get(Calendar.MONTH) + 1;
            mStartDay = startDate.get(Calendar.DAY_OF_MONTH);
        }
        if (endDate != null) {
            mEndYear = endDate.get(Calendar.YEAR);
            mEndMonth = endDate.get(Calendar.MONTH) + 1;
            mEndDay = endDate.get(Calendar.DAY_OF_MONTH);
        }
    }

    /** Shows the given time; month is zero-based as in java.util.Calendar. */
    public void setPicker(int year, int month, int day, int h, int m, int s) {
        setRange(mWheels[0], mStartYear, mEndYear, year);
        setRange(mWheels[1], 1, 12, month + 1);
        setRange(mWheels[2], 1, 31, day);
        setRange(mWheels[3], 0, 23, h);
        setRange(mWheels[4], 0, 59, m);
        setRange(mWheels[5], 0, 59, s);
        updateMonthAndDay();
    }

    public void setLabels(String labelYear, String labelMonth, String labelDay, String labelHours,
                          String labelMinutes, String labelSeconds) {
        String[] labels = {labelYear, labelMonth, labelDay, labelHours, labelMinutes, labelSeconds};
        for (int i = 0; i < mWheels.length; i++) {
            // A null label leaves the wheel with no label in this stub, whereas the library's
            // WheelTime puts its own default year, month, day, hour, minute or second string in
            // place of a null label.
            mWheels[i].setLabel(labels[i]);
        }
    }

    public void setTextXOffset(int xOffsetYear, int xOffsetMonth, int xOffsetDay, int xOffsetHours,
                               int xOffsetMinutes, int xOffsetSeconds) {
        int[] offsets = {xOffsetYear, xOffsetMonth, xOffsetDay, xOffsetHours, xOffsetMinutes, xOffsetSeconds};
        for (int i = 0; i < mWheels.length; i++) {
            mWheels[i].setTextXOffset(offsets[i]);
        }
    }

    public void setItemsVisible(int count) {
        for (WheelView wheel : mWheels) {
            wheel.setItemsVisibleCount(count);
        }
    }

    public void setAlphaGradient(boolean alphaGradient) {
        for (WheelView wheel : mWheels) {
            wheel.setAlphaGradient(alphaGradient);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : mWheels) {
            wheel.setCyclic(cyclic);
        }
    }

    public void setDividerColor(int color) {
        for (WheelView wheel : mWheels) {
            wheel.setDividerColor(color);
        }
    }

    public void setDividerType(WheelView.DividerType dividerType) {
        for (WheelView wheel : mWheels) {
            wheel.setDividerType(dividerType);
        }
    }

    public void setLineSpacingMultiplier(float multiplier) {
        for (WheelView wheel : mWheels) {
            wheel.setLineSpacingMultiplier(multiplier);
        }
    }

    public void setTextColorOut(int color) {
        for (WheelView wheel : mWheels) {
            wheel.setTextColorOut(color);
        }
    }

    public void setTextColorCenter(int color) {
        for (WheelView wheel : mWheels) {
            wheel.setTextColorCenter(color);
        }
    }

    public void isCenterLabel(boolean isCenterLabel) {
        for (WheelView wheel : mWheels) {
            wheel.isCenterLabel(isCenterLabel);
        }
    }

    public void setSelectChangeCallback(ISelectTimeCallback callback) {
        mSelectChangeCallback = callback;
    }

    /** The chosen time as "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        // Each part is zero-padded to two digits here, whereas the library's getTime appends the
        // wheel numbers unpadded; both forms parse with dateFormat.
        return String.format(Locale.US, "%d-%02d-%02d %02d:%02d:%02d", value(0), value(1), value(2),
                value(3), value(4), value(5));
    }

    private int value(int wheel) {
        Object item = mWheels[wheel].getAdapter() == null ? null
                : mWheels[wheel].getAdapter().getItem(mWheels[wheel].getCurrentItem());
        return item instanceof Integer ? (Integer) item : 0;
    }

    private void notifyChanged() {
        if (mSelectChangeCallback != null) {
            mSelectChangeCallback.onTimeSelectChanged();
        }
    }

    /** Months allowed in the chosen year, then the days. */
    private void updateMonthAndDay() {
        int year = value(0);
        int min = year == mStartYear ? mStartMonth : 1;
        int max = year == mEndYear ? mEndMonth : 12;
        setRange(mWheels[1], min, Math.max(min, max), value(1));
        updateDay();
    }

    /** Days allowed in the chosen year and month. */
    private void updateDay() {
        int year = value(0);
        int month = value(1);
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        int min = year == mStartYear && month == mStartMonth ? Math.min(mStartDay, days) : 1;
        int max = year == mEndYear && month == mEndMonth ? Math.min(mEndDay, days) : days;
        setRange(mWheels[2], min, Math.max(min, max), value(2));
    }

    /** Fills a wheel with min..max and selects value, kept inside the range. */
    private static void setRange(WheelView wheel, int min, int max, int value) {
        List<Integer> items = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            items.add(i);
        }
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        wheel.setCurrentItem(Math.max(min, Math.min(value, max)) - min);
    }
}
