/*
 * Labels the follow chart's x axis, which places one label at each whole position from 0 to 6.
 * toInt() truncates, so 2.9 uses branch 2, and other values reach else.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.components.AxisBase

class FollowAxisFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return when (value.toInt()) {
            0 -> ""
            1 -> ""
            2 -> ""
            3 -> ""
            4 -> ""
            5 -> ""
            6 -> ""
            else -> ""
        }
    }
}
