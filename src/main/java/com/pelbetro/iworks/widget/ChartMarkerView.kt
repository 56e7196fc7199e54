/*
 * Marker shown over a highlighted chart point. It writes the entry's value into a text view tinted
 * with the given color, and can put a month-day date from the entry's Calendar data above the
 * value. It anchors itself above the point.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.pelbetro.iworks.R
import java.util.Calendar

class ChartMarkerView(context: Context, var color: Int = DimensionUtils.getColor(context, R.color.color_text_1), private var showTime: Boolean = false): MarkerView(context, R.layout.include_chart_marker){
    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        // Stacked bars use the highlighted segment, or the first segment when there is no
        // highlight; other entries truncate their y value to an int.
        val value = when(entry){
            is BarEntry-> entry.yVals[highlight?.stackIndex ?: 0].toInt()
            else -> entry?.y?.toInt()
        }
        val time = entry?.data as? Calendar

        val tvContent = findViewById<TextView>(R.id.mTvContent)
        tvContent.text = when{
            // Calendar.MONTH counts from zero, so a March 5 date gives 2 and is shown as 3.
            showTime&&time!=null-> "${time[Calendar.MONTH] + 1}月${time[Calendar.DAY_OF_MONTH]}日\n$value"
            else-> value.toString()
        }
        findViewById<TextView>(R.id.mTvContent).setTextColor(color)
        super.refreshContent(entry, highlight)
    }

    /**
     * Moves the marker left by half its width and up by its full height, so an 80x40 marker gets
     * offset (-40, -40) and sits centered above the point.
     */
    override fun getOffset(): MPPointF = MPPointF((-(width / 2)).toFloat(), -height.toFloat())

    fun setShowTime(showTime: Boolean){
        this.showTime = showTime
    }
}
