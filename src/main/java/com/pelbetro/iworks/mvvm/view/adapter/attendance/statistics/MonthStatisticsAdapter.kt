/*
 * Lists one row per StatisticsMonthCountItemBean for a monthly attendance statistic, writing a
 * single description into mTvContent. The Type given at construction applies to every row and
 * picks, in buildDescription, which bean fields are combined. formatDateWithWeekday builds the
 * leading date part that every type uses.
 */
package com.pelbetro.iworks.mvvm.view.adapter.attendance.statistics

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.StatisticsMonthCountItemBean
import java.text.SimpleDateFormat
import java.util.Calendar

class MonthStatisticsAdapter(context: Context, private var type:Type, list: MutableList<StatisticsMonthCountItemBean>?)
    :BaseAdapter<StatisticsMonthCountItemBean>(context, list){

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_attendance_statistics_month_statistics,parent,false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvContent).apply {
                text= buildDescription(bean)
            }
        }

    }

    private fun buildDescription(bean: StatisticsMonthCountItemBean):String{
        // A null day is passed as an empty string, which formatDateWithWeekday returns unchanged.
        val dateWeek = formatDateWithWeekday(bean.day ?: "")
        val stringBuilder=StringBuilder()
        when(type){
            Type.LATE_DAY,Type.LEAVE_EARLY_DAY-> stringBuilder.apply {
                append(dateWeek).append("  ")
                // A null clockTime is formatted as epoch 0 rather than being skipped.
                append(DateUtils.format(bean.clockTime?:0L, ""))
                append("")
                append(bean.unusualDuration)
                append("")
            }
            Type.LACK_DAY,Type.OUT_DAY-> stringBuilder.apply {
                append(dateWeek).append("  ")
                append( when{
                    // The appended label depends on goOff in three cases: null, 0, or any other
                    // value.
                    bean.goOff==null->""
                    bean.goOff==0->""
                    else->""
                })
            }
            else -> {
                // REST_WORK_DAY, REST_DAY and ABSENTEEISM_DAY return only the date part and leave
                // the builder unused.
                return dateWeek
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Expects yyyy-MM-dd. A string that fails to parse, or whose time in the default time zone is
     * not after the epoch, comes back unchanged, because the exception is swallowed and the
     * fallback return is reached.
     */
    private fun formatDateWithWeekday(day: String): String {
        try {
            if (day.isNullOrEmpty()){
                return day
            }
            val parse = SimpleDateFormat("yyyy-MM-dd").parse(day)

            if (parse.time > 0) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = parse.time
                // DAY_OF_WEEK yields one of the seven Calendar constants, which selects the suffix
                // appended after two spaces.
                val week = cal.get(Calendar.DAY_OF_WEEK)
                return "$day  ${
                when (week) {
                    Calendar.MONDAY -> ""
                    Calendar.TUESDAY -> ""
                    Calendar.WEDNESDAY -> ""
                    Calendar.THURSDAY -> ""
                    Calendar.FRIDAY -> ""
                    Calendar.SATURDAY -> ""
                    Calendar.SUNDAY -> ""
                    else -> ""
                }
                }"
            }
        }catch (e:Exception){

        }
        return day
    }


    enum class Type{
        REST_WORK_DAY,//周末加班
        REST_DAY,//周末休息
        LATE_DAY,//迟到
        LEAVE_EARLY_DAY,//早退
        LACK_DAY,//缺卡
        OUT_DAY,//出差
        ABSENTEEISM_DAY //旷工

    }


}
