package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.github.mikephil.charting.c.e
import com.github.mikephil.charting.components.a_2

class NewAxisFormatter : e() {
    override fun a(value: Float, axis: a_2?): String {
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
