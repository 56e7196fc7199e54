/*
 * Shows one day's attendance statistics. It formats the fragment's calendar date, attaches the
 * list adapter, zeroes the counters and asks AttendanceViewModel to load statistics for the
 * current user and that date. Results arrive through the observer registered in initView, which
 * fills the counters, the progress ring and the items list that DayAdapter renders. Picking a new
 * date updates the calendar and repeats the reset-then-load sequence. The calendar is the one
 * source of the date for loading, for the detail screens and for getDateMillis.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider

import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.StatisticsItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.StatisticsActivity
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.DayAdapter
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel

import kotlinx.android.synthetic.main.fragment_statistics_clockin_day.*

import java.util.Calendar

class DayFragment : BaseFragment() {

    companion object {
        fun newInstance(): DayFragment {
            return DayFragment()
        }
    }

    private val viewModel: AttendanceViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(AttendanceViewModel::class.java)
    }

    /**
     * Holds the selected day. It starts at the current time and the date picker changes it in
     * place, so every later read sees the new day.
     */
    private val calendar = Calendar.getInstance()
    /**
     * Backing list owned by this fragment and shared with DayAdapter. The observer only appends to
     * it, so resetViews must clear it before each load.
     */
    private val items: MutableList<StatisticsItemBean> = mutableListOf()
    private val adapter: DayAdapter by lazy {
        DayAdapter(mContext, this, items)
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_clockin_day
    }


    override fun initView() {
        // Removing earlier observers leaves only this one, so a result is not applied twice and
        // rows are not appended twice.
        viewModel.getStatistics().removeObservers(this)
        viewModel.getStatistics().observe(this, Observer {
            if (it == null) return@Observer

            mTvCurrent.text = it.haveAttCount.toString()
            mTvTotal.text = it.attCount.toString()
            var progress = 0
            try {
                // Percent of attended over total: 3 of 4 gives 300/4 = 75. A null attended count
                // counts as 0.
                progress = ((it.haveAttCount ?: 0) * 100f / (it.attCount ?: 0)).toInt()
            } catch (e: Exception) {}
            mVProgress.setProgressAnimated(progress, 1000)
            mTvLate.text = it.cdCount.toString()
            mTvOut.text = it.wqCount.toString()
            mTvLeave.text = it.qjCount.toString()
            mTvLack.text = it.qkCount.toString()

            // Entries from depCountList come first with item type 0, then entries from
            // userCountList with type 1, so the adapter can tell the two kinds of row apart.
            val newItems = mutableListOf<StatisticsItemBean>()
            it.depCountList?.forEach {
                newItems.add(StatisticsItemBean(0, it, null))
            }
            it.userCountList?.forEach {
                newItems.add(StatisticsItemBean(1, null, it))
            }

            items.addAll(newItems)
            adapter.notifyDataSetChanged()
        })

        mLayoutDate.setOnClickListener {
            val popup = DatePickerDialog(mContext, true)
            // Opens the picker on the currently selected day.
            popup.getPickerOptions().date = calendar
            popup.setOnDateSelectedListener {
                // Copies the chosen instant into the existing calendar instead of replacing it, so
                // the detail screens and getDateMillis see the new day.
                calendar.timeInMillis = it.timeInMillis
                val dateStr = DateUtils.format(calendar.timeInMillis, "yyyy-MM-dd")
                mTvDate.text = dateStr

                // Clearing before the new request keeps the previous day's counters and rows from
                // mixing with the appended results.
                resetViews()
                val user = AppManager.getInstance().userInfoLiveData.value
                // With no current user, no request is made and the view stays at zero.
                if (user != null) {
                    viewModel.loadStatistics(mContext, user.id, user.businessId, dateStr)
                }
            }
            popup.show()
        }

        mLayoutLate.setOnClickListener {
            // Each counter row opens the detail screen for the selected day, and the last argument
            // (0 to 3) tells which row was tapped.
            StatisticsActivity.start(mActivity,
                    null, true, "每日明细", calendar.timeInMillis, 0)
        }

        mLayoutOut.setOnClickListener {
            StatisticsActivity.start(mActivity,
                    null, true, "每日明细", calendar.timeInMillis, 1)
        }

        mLayoutLeave.setOnClickListener {
            StatisticsActivity.start(mActivity,
                    null, true, "每日明细", calendar.timeInMillis, 2)
        }

        mLayoutLack.setOnClickListener {
            StatisticsActivity.start(mActivity,
                    null, true, "每日明细", calendar.timeInMillis, 3)
        }
    }

    override fun initData() {
        val dateStr = DateUtils.format(calendar.timeInMillis, "yyyy-MM-dd")
        mTvDate.text = dateStr
        // The adapter is attached here, after which resetViews and the observer notify it of
        // changes.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().setAdapter(adapter)


        resetViews()
        val user = AppManager.getInstance().userInfoLiveData.value
        if (user != null) {
            viewModel.loadStatistics(mContext, user.id, user.businessId, dateStr)
        }
    }

    /**
     * Lets other components read the selected day as epoch milliseconds.
     */
    fun getDateMillis(): Long {
        return calendar.timeInMillis
    }

    private fun resetViews() {
        mTvCurrent.text = "0"
        mTvTotal.text = "0"
        mVProgress.setProgressAnimated(0, 1000)
        mTvLate.text = "0"
        mTvOut.text = "0"
        mTvLeave.text = "0"
        mTvLack.text = "0"

        items.clear()
        adapter.notifyDataSetChanged()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's state when the fragment is destroyed.
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
