/*
 * Receives the Deal chart's selection and deselection callbacks and does nothing in either, so a
 * tap only triggers the chart's own highlight and marker.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class DealValueSelectedListener : OnChartValueSelectedListener {
    override fun onNothingSelected() {

    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
    }
}
