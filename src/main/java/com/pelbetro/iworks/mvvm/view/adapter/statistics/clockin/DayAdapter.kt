/*
 * Binds a day's clock-in statistics into a RecyclerView, drawing each StatisticsItemBean either as
 * a department row (type 0) or as a person row. Department rows show a progress ring, an
 * attended/total count and an average work duration; person rows show an avatar, an attendance
 * label and a work duration. Both kinds share one layout, so each bind switches the ring, avatar,
 * arrow and the container's enabled state. A department row gets a DayDepartmentClickListener,
 * which picks its target from the fragment that owns the adapter and passes true with that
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
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DayFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DepartmentDetailFragment
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.CircularProgressView
import java.math.BigDecimal

/**
 * fragment decides where a department tap leads; when it is null or is neither DayFragment nor
 * DepartmentDetailFragment, a tap does nothing.
 */
class DayAdapter(context: Context, val fragment: BaseFragment?, list: MutableList<StatisticsItemBean>?)
    : BaseAdapter<StatisticsItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type inflates the same day/month layout, and the !! makes a null from
        // inflate3 fail here at once.
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_daymonth, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        // A null bean, or a null department or people on the chosen branch, leaves the holder
        // showing whatever it was last bound to.
        if (bean != null) {
            // Type 0 is a department row; any other type is read as a person row.
            if (bean.type == 0) {
                val department = bean.department
                if (department != null) {
                    // Holders are recycled between both row kinds, so each branch sets every
                    // visibility and the enabled state instead of relying on the layout defaults.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).isEnabled = true
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).visibility = View.VISIBLE
                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.GONE

                    itemView.findViewById<TextView>(R.id.mTvName).text = department.depName
                    // Share of the department that has clocked in, as a percentage
                    var progress = 0
                    try {
                        // Null counts fall back to 0, and toInt truncates the float result: 7 of 9
                        // attended gives 700f / 9 = 77.7, drawn as 77.
                        progress = ((department.haveAttCount ?: 0) * 100f / (department.depCount ?: 0)).toInt()
                    } catch (e: Exception) {
                    }
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).setProgressAnimated(progress, 1000L)
                    // The label uses the raw fields without the 0 fallback used above, e.g. 7/9.
                    itemView.findViewById<TextView>(R.id.mTvCount)
                            .text = "${department.haveAttCount}/${department.depCount}"
                    val count = if (department.avgWorkDuration != null) department.avgWorkDuration!!.toDouble() else 0.0
                    // BigDecimal rounds half up to one decimal place: 7.25 hours shows as 7.3, 8
                    // as 8.0, and a null duration as 0.0.
                    itemView.findViewById<TextView>(R.id.mTvTime).text = BigDecimal(count).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                    itemView.findViewById<TextView>(R.id.mTvTime).setTextColor(DimensionUtils.getColor(context, R.color.color_text_1))
                    itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE

                    // A new listener is set on every bind, so it always carries the department of
                    // the current bean.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer)
                            .setOnClickListener(DayDepartmentClickListener(department, itemView, this, position))
                }
            } else {
                val people = bean.people
                if (people != null) {
                    // Disabling the container stops a listener left by an earlier department bind
                    // on this recycled holder from firing.
                    itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).isEnabled = false
                    itemView.findViewById<CircularProgressView>(R.id.mVProgress).visibility = View.GONE
                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.VISIBLE

                    itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(people.avatar, people.name)
                    itemView.findViewById<TextView>(R.id.mTvName).text = people.name
                    // An isAtt of 0 picks the first label in color_text_1; any other value picks
                    // the second label in color_orange.
                    itemView.findViewById<TextView>(R.id.mTvCount)
                            .text = if (people.isAtt == 0) "已出勤" else "未出勤"
                    itemView.findViewById<TextView>(R.id.mTvCount)
                            .setTextColor(DimensionUtils.getColor(context, if (people.isAtt == 0) R.color.color_text_1 else R.color.color_orange))
                    val count = if (people.workDuration != null) people.workDuration!!.toDouble() else 0.0
                    itemView.findViewById<TextView>(R.id.mTvTime).text = BigDecimal(count).setScale(1, BigDecimal.ROUND_HALF_UP).toString()
                    // INVISIBLE keeps the arrow's space in the row, unlike GONE.
                    itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Reads adapter.fragment when tapped, not when bound.
     */
    private class DayDepartmentClickListener(
            private val bean: StatisticsDepartmentBean,
            private val itemView: View,
            private val adapter: DayAdapter,
            private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // A null depName is passed as an empty string, together with true and the
            // DayFragment's date in millis.
            if (adapter.fragment is DayFragment) {
                // The adapter's activity is the host of the day page.
                DepartmentDetailActivity.start(adapter.mActivity, bean.id, true, bean.depName ?: "", (adapter.fragment as DayFragment).getDateMillis())
            }
            // Inside a detail page the tap drills down in place through openSubDepartment,
            // carrying that fragment's calendar time forward.
            if (adapter.fragment is DepartmentDetailFragment) {
                (adapter.fragment as DepartmentDetailFragment).openSubDepartment(bean.id, true, bean.depName ?: "", (adapter.fragment as DepartmentDetailFragment).calendarTimeInMillis())
            }
        }
    }
}
