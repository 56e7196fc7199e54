/*
 * Binds a month's clock-in statistics into a RecyclerView, drawing each StatisticsItemBean either
 * as a department row (type 0) or as a person row. Department rows get a progress ring, an
 * attended/total count and an average duration; person rows get an avatar, a full-attendance label
 * and a work duration. Each bind sets the ring, avatar, arrow and container state, because both
 * kinds share one recycled layout. A department tap opens DepartmentDetailActivity from a
 * MonthFragment, or a sub-department inside a DepartmentDetailFragment, passing false and the
 * fragment's time in millis.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.StatisticsDepartmentBean
import com.pelbetro.iworks.bean.statistics.clockin.StatisticsItemBean
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.DepartmentDetailActivity
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DepartmentDetailFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.MonthFragment
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.CircularProgressView
import java.math.BigDecimal

/**
 * A null fragment, or one that is neither MonthFragment nor DepartmentDetailFragment, makes
 * department taps do nothing.
 */
class MonthAdapter(context: Context, val fragment: BaseFragment?, list: MutableList<StatisticsItemBean>?)
    : BaseAdapter<StatisticsItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Uses the same layout as the day list; a null inflation fails here through the !!.
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_daymonth, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            // Type 0 is a department; any other type is treated as a person, and a null bean or a
            // null nested object leaves the holder's old content in place.
            if (bean.type == 0) {
                val department = bean.department
                if (department != null) {
                    // Every state is set explicitly, because a recycled holder may last have shown
                    // a person row.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).isEnabled = true
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).visibility = View.VISIBLE
                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.GONE

                    itemView.findViewById<TextView>(R.id.mTvName).text = department.depName
                    // Share of the department that has clocked in, as a percentage
                    var progress = 0
                    try {
                        // Null counts count as 0, and the float result is truncated: 5 of 8 gives
                        // 500f / 8 = 62.5, shown as 62.
                        progress = ((department.haveAttCount ?: 0) * 100f / (department.depCount ?: 0)).toInt()
                    } catch (e: Exception) {
                    }
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).setProgressAnimated(progress, 1000L)
                    itemView.findViewById<TextView>(R.id.mTvCount)
                            .text = "${department.haveAttCount}/${department.depCount}"
                    val count = if (department.avgWorkDuration != null) department.avgWorkDuration!!.toDouble() else 0.0
                    // Rounded half up to one decimal place, so 6.45 shows as 6.5 and a null
                    // average as 0.0.
                    itemView.findViewById<TextView>(R.id.mTvTime).text = BigDecimal(count).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                    itemView.findViewById<TextView>(R.id.mTvTime).setTextColor(DimensionUtils.getColor(context, R.color.color_text_1))
                    itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE

                    // Rebound rows replace the listener, so a tap always uses the department bound
                    // last.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer)
                            .setOnClickListener(MonthDepartmentClickListener(department, itemView, this, position))
                }
            } else {
                val people = bean.people
                if (people != null) {
                    // Disabled so that a department listener left on this recycled container
                    // cannot fire for a person row.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).isEnabled = false
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).visibility = View.GONE
                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.VISIBLE

                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(people.avatar, people.name)
                    itemView.findViewById<TextView>(R.id.mTvName).text = people.name
                    // An isAtt of 0 selects the first label; any other value selects the second.
                    itemView.findViewById<TextView>(R.id.mTvCount)
                            .text = if (people.isAtt == 0) "全勤" else "未全勤"
                    // Unlike the day list, both labels use color_text_1, so the status is told
                    // apart only by the text.
                    itemView.findViewById<TextView>(R.id.mTvCount).setTextColor(DimensionUtils.getColor(context, R.color.color_text_1))
                    val count = if (people.workDuration != null) people.workDuration!!.toDouble() else 0.0
                    itemView.findViewById<TextView>(R.id.mTvTime).text = BigDecimal(count).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                    // INVISIBLE keeps the arrow's space in the row instead of collapsing it.
                    itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Checks adapter.fragment at tap time; only the bean and the adapter are read in onClick.
     */
    private class MonthDepartmentClickListener(
            private val bean: StatisticsDepartmentBean,
            private val itemView: View,
            private val adapter: MonthAdapter,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Passes false where the day list passes true, and uses the MonthFragment's selected
            // time; a null depName becomes an empty string.
            if (adapter.fragment is MonthFragment) {
                DepartmentDetailActivity.start(adapter.mActivity, bean.id, false, bean.depName ?: "", (adapter.fragment as MonthFragment).getSelectedTimeMillis())
            }
            // Within a detail page the tap opens the sub-department in place, keeping that
            // fragment's calendar time.
            if (adapter.fragment is DepartmentDetailFragment) {
                (adapter.fragment as DepartmentDetailFragment).openSubDepartment(bean.id, false, bean.depName ?: "", (adapter.fragment as DepartmentDetailFragment).calendarTimeInMillis())
            }
        }
    }
}
