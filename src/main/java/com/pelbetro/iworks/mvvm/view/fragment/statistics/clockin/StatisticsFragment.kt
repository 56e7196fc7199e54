/*
 * Shows a list of attendance anomaly statistics, either one row per day or one row per month.
 * newInstance stores an id and a type in the arguments, and the fragment reads them lazily.
 * initData sets up the list's layout and spacing, and after that the owner calls setDayStatistics
 * or setMonthStatistics to install a matching adapter.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin

import android.graphics.Rect
import android.os.Bundle
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsDayItemBean
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsMonthItemBean
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.StatisticsDayAdapter
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.StatisticsMonthAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_statistics_clockin_statistics.*

class StatisticsFragment : BaseFragment() {

    companion object {

        /**
         * A null id is stored as 0, so the fragment cannot tell a missing id from an id of 0.
         */
        fun newInstance(id: Int?, type: Int): StatisticsFragment {
            val fragment = StatisticsFragment()
            fragment.arguments = Bundle().apply {
                putInt("id", id ?: 0)
                putInt("type", type)
            }
            return fragment
        }

    }

    // Read on first use; the !! throws if the fragment was created without arguments, so instances
    // should come from newInstance.
    private val mId by lazy { arguments!!.getInt("id", 0) }
    private val mType by lazy { arguments!!.getInt("type", 0) }

    override fun getLayoutId() = R.layout.fragment_statistics_clockin_statistics

    override fun initView() {
    }

    override fun initData() {
        mLvDisplay
            .initLinearLayoutManager(decoration = DividerItemDecoration(object :
                DividerItemDecoration.DividerRectProvider {
                // Every row gets 12dp of left and right inset and 20dp below, and only the first
                // row gets 4dp on top. For example, position 0 gives (12, 4, 12, 20) dp and
                // position 3 gives (12, 0, 12, 20) dp.
                override fun getRect(position: Int): Rect {
                    return Rect(
                        dp2px(mContext, 12f),
                        if (position == 0) dp2px(mContext, 4f) else 0,
                        dp2px(mContext, 12f),
                        dp2px(mContext, 20f)
                    )
                }
            }))
            .setNestedScrollingDisabled()
    }

    // Each call installs a new adapter, replacing whatever list was shown; call only after
    // initData has set the layout manager.
    fun setDayStatistics(days: List<AnomalousStatisticsDayItemBean>) {
        // toMutableList hands the adapter a new list, so later changes to the caller's list do not
        // reach it.
        mLvDisplay.setAdapter(StatisticsDayAdapter(mContext, mId, mType, days.toMutableList()))
    }

    fun setMonthStatistics(months: List<AnomalousStatisticsMonthItemBean>) {
        // Unlike the day adapter, the month adapter receives only the type and not the id.
        mLvDisplay.setAdapter(StatisticsMonthAdapter(mContext, mType, months.toMutableList()))
    }

}
