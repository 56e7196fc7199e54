/*
 * Binds one row per person in a monthly anomaly list. Each row shows a summary count, plus total
 * minutes for type 0, and holds a nested list of per-day lines built from the item's dayList.
 * Tapping the row container expands or collapses that nested list and flips the arrow. The nested
 * rows are produced by StatisticsItemAdapter from strings formatted here, where each date gets a
 * weekday suffix.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsMonthItemBean
import com.pelbetro.iworks.widget.AvatarLayout
import net.cachapa.expandablelayout.ExpandableLayout
import java.text.SimpleDateFormat
import java.util.Calendar

class StatisticsMonthAdapter(context: Context, private var type: Int, list: MutableList<AnomalousStatisticsMonthItemBean>?) : BaseAdapter<AnomalousStatisticsMonthItemBean>(context, list) {

    /**
     * Appends a weekday label to a yyyy-MM-dd string using Calendar.DAY_OF_WEEK, where 1 is Sunday
     * through 7 is Saturday; for example, a Monday date becomes the date, two spaces and "(星期一)".
     * Null or empty input, a parse failure, or a time at or before the epoch all return the input
     * unchanged.
     */
    private fun formatDayWithWeekday(day: String?): String? {
        try{
            if(!day.isNullOrEmpty()){
                // A new formatter is built on each call. A string it cannot parse throws, and the
                // empty catch below absorbs that so the raw day is returned.
                val tmp = SimpleDateFormat("yyyy-MM-dd").parse(day)
                if(tmp.time > 0){
                    val calendar = Calendar.getInstance().apply {
                        timeInMillis = tmp.time
                    }
                    /*周：1：周日，2：周一，3：周二，4：周三，5：周四，6：周五，7：周六*/
                    return day + "  " + when(calendar.get(Calendar.DAY_OF_WEEK)){
                        1 -> "(星期天)"
                        2 -> "(星期一)"
                        3 -> "(星期二)"
                        4 -> "(星期三)"
                        5 -> "(星期四)"
                        6 -> "(星期五)"
                        7 -> "(星期六)"
                        else -> ""
                    }
                }
            }
        } catch (e: Exception){
        }
        return day
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            getItem(position)?.let {item ->
                itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(item.avatar, item.name)
                itemView.findViewById<TextView>(R.id.mTvName).text = item.name
                itemView.findViewById<TextView>(R.id.mTvDepartment).visibility = View.GONE
                // These are shown here, unlike in the day adapter, because month rows carry an
                // expandable per-day list.
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
                itemView.findViewById<ExpandableLayout>(R.id.mLayoutExpand).visibility = View.VISIBLE
                // The count is the number of day entries, or 0 when dayList is null.
                val displayCount = item.dayList?.size ?: 0
                val displayLabel = StringBuilder()
                var displayTotalTime = 0
                val displayList = arrayListOf<String>()
                item.dayList?.let{
                    // Durations are summed for every type, with null counted as 0, but the total
                    // appears in the label only for type 0. Types outside 0–3 add no detail lines.
                    it.forEach {t ->
                        displayTotalTime += t.goWorkUnusualDuration ?: 0
                        when(type){
                            0 -> displayList.add(StringBuilder().append(formatDayWithWeekday(t.day)).append("  ").append("迟到").append(t.goWorkUnusualDuration).append("分钟").toString())
                            //(当type=1时)： day + 两个空格 + 外勤上班标签（goOff=0），外勤下班标签（goOff=1）
                            1 -> {
                                displayList.add(StringBuilder().append(formatDayWithWeekday(t.day)).append("  ").append(when(t.goOff){
                                    0 -> "上班外勤"
                                    1 -> "下班外勤"
                                    else -> ""
                                }).toString())
                            }
                            2 -> {   //(当type=2时)： day + 两个空格 + qjTime
                                displayList.add(StringBuilder().append(formatDayWithWeekday(t.day)).append("  ").append(t.qjTime).toString())
                            }
                            3 -> {
                                displayList.add(StringBuilder().append(formatDayWithWeekday(t.day)).append("  ").append(when(t.goOff){
                                    0 -> "上班异常"
                                    1 -> "下班异常"
                                    2 -> "严重迟到"
                                    3 -> "严重早退"
                                    else -> ""
                                }).toString())
                            }
                        }
                    }
                }

                // For example, three type-0 entries of 10, 5 and 20 minutes give "3次,共35分钟", while
                // any other type gives just "3次".
                displayLabel.append(displayCount).append("次")
                if(type == 0){
                    displayLabel.append(",").append("共").append(displayTotalTime).append("分钟")
                }
                itemView.findViewById<TextView>(R.id.mTvContent).text = displayLabel.toString()

                // Each bind sets up the nested list again, with a 16dp bottom gap after each item
                // and nested scrolling turned off, then attaches a fresh StatisticsItemAdapter
                // over this row's lines.
                itemView.findViewById<com.pelbetro.iworks.widget.RecyclerView>(R.id.mLvDisplay)
                    .initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                        override fun getRect(position: Int): Rect = Rect(0, 0, 0, dp2px(context, 16f))
                    }))
                    .setNestedScrollingDisabled()
                    .adapter = StatisticsItemAdapter(context, displayList)
            }
        }
        // The listener is set on every bind, replacing the previous one, and looks up the expand
        // area and arrow from the holder being bound.
        holder.itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
            toggleLayout(holder.itemView.findViewById<ExpandableLayout>(R.id.mLayoutExpand), holder.itemView.findViewById<ImageView>(R.id.mIvArrow))
        }
    }

    /**
     * The true argument animates the change. The arrow's rotation grows by 180 degrees on each
     * tap, so it alternates between two visual orientations while the stored value keeps
     * increasing.
     */
    private fun toggleLayout(layout: ExpandableLayout, view: ImageView){
        if(layout.isExpanded){
            layout.collapse(true)
        } else {
            layout.expand(true)
        }
        view.rotation = view.rotation + 180f
    }

    /**
     * Shares its row layout with StatisticsDayAdapter; the !! makes a null inflation result throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_statistics, parent, false)!!)
}
