/*
 * Selection callback for the follow line chart. Both methods have empty bodies, so a tap only
 * shows the chart's own highlight.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class FollowSelectionListener : OnChartValueSelectedListener {

    override fun onValueSelected(e: Entry?, h: Highlight?) {

    }

    override fun onNothingSelected() {

    }
}
