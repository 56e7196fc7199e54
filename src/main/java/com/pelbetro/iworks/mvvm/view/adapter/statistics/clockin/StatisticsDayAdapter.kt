/*
 * Binds one row per person in a daily attendance-anomaly list. Each row shows the avatar, the
 * name, optionally the department, and one line of content text chosen by type and the item's
 * fields. The arrow and expandable area that the shared row layout contains are always hidden
 * here, because day rows have no nested list to reveal.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin

import android.content.Context
import com.alnonor.frame.extend.DimensionUtils
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsDayItemBean
import com.pelbetro.iworks.widget.AvatarLayout
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * 考勤异常统计界面的日结果布局界面
 * @param context 上下文对象
 * @param departmentFlag 查询的层级，为空或0时显示部门名称
 * @param type 查询的条件类型 （0：迟到 1:外勤 2:请假 3:异常）
 */
class StatisticsDayAdapter(context: Context, private var departmentFlag: Int?, private var type: Int, list: MutableList<AnomalousStatisticsDayItemBean>?) : BaseAdapter<AnomalousStatisticsDayItemBean>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            getItem(position)?.let {item ->
                itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(item.avatar, item.name)
                itemView.findViewById<TextView>(R.id.mTvName).text = item.name
                // The department is shown only at the top query level: a null or 0 flag makes it
                // visible, while any other value, such as 1, hides it.
                itemView.findViewById<TextView>(R.id.mTvDepartment).visibility = if (departmentFlag == null || departmentFlag == 0) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.mTvDepartment).text = item.depName
                // StatisticsMonthAdapter inflates the same layout and makes these two views
                // visible, so this adapter hides them explicitly.
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
                itemView.findViewById<ExpandableLayout>(R.id.mLayoutExpand).visibility = View.GONE
                // The content line depends on type. For example, type 0 with goWorkUnusualDuration
                // 15 yields "迟到15分钟". A type outside 0–3, or a goOff value with no matching
                // branch, yields an empty string.
                itemView.findViewById<TextView>(R.id.mTvContent).text = when(type){
                    0 -> "迟到${item.goWorkUnusualDuration}分钟"
                    // For type 1, goOff 0 marks the start-of-work record and 1 marks the
                    // end-of-work record.
                    1 -> when(item.goOff){
                        0 -> "上班外勤"
                        1 -> "下班外勤"
                        else -> ""
                    }
                    // For type 2, the leave time text comes from the bean and is shown as it is.
                    2 -> item.qjTime
                    // For type 3, goOff also takes 2 and 3, which select the two "严重" labels.
                    3 -> when(item.goOff){
                        0 -> "上班异常"
                        1 -> "下班异常"
                        2 -> "严重迟到"
                        3 -> "严重早退"
                        else -> ""
                    }
                    else -> ""
                }
            }
        }
    }

    /**
     * The !! throws if inflate3 returns null, so row creation fails rather than producing a holder
     * with no view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_statistics, parent, false)!!)
}
