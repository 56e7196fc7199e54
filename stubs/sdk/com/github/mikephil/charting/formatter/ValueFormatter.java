/** Stand-in for MPAndroidChart v3.1.0 (not served): turns axis values into label text. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {

    public String getAxisLabel(float value, AxisBase axis) {
        // Drops ".0" from whole numbers, unlike the library's String.valueOf.
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
