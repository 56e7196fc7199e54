/*
 * Turns the Follow line chart's x positions into seven fixed labels by truncating each float to an
 * int, so 0 to 6 map to their cases and any other position gets an empty label.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.ValueFormatter

class FollowAxisValueFormatter : ValueFormatter() {
    override fun getAxisLabel(value: Float, axis: AxisBase?): String {
        return when (value.toInt()) {
            0 -> "08-03"
            1 -> "08-04"
            2 -> "08-05"
            3 -> "08-06"
            4 -> "08-07"
            5 -> "08-08"
            6 -> "08-09"
            else -> ""
        }
    }
}
