/*
 * A chart marker that compares two years. It shows the year and amount of the touched entry next
 * to a second year and amount carried in that entry's data.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.google.gson.JsonObject
import com.pelbetro.iworks.R
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.include_chart_year_marker.view.*
import java.util.Calendar

class MyYearMarkerView(context: Context) : MarkerView(context, R.layout.include_chart_year_marker) {
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        e?.apply {
            // The entry data must be a Gson JsonObject with time and otherTime in epoch
            // milliseconds and a numeric otherMoney. Any other data makes the cast or the reads
            // below throw.
            val jsonObject = this.data as JsonObject
            val time = jsonObject.get("time").asLong
            val otherTime = jsonObject.get("otherTime").asLong
            val otherMoney = jsonObject.get("otherMoney").asDouble

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = time

            val otherCalendar = Calendar.getInstance()
            otherCalendar.timeInMillis = otherTime

            mTvYear1.text = "${calendar[Calendar.YEAR]}:"
            // The first amount is the entry's own y value, not a field of the data.
            mTvContent1.text = "${ShareHelper.formatMoney(y.toDouble())}"

            mTvYear2.text = "${otherCalendar[Calendar.YEAR]}:"
            mTvContent2.text = "${ShareHelper.formatMoney(otherMoney)}"
        }
        // The text is set before the base call, so the marker is laid out with the new content.
        super.refreshContent(e, highlight)
    }

    /**
     * Moves the marker left by half its width and up by its full height, so it sits centered above
     * the touched point.
     */
    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }
}
