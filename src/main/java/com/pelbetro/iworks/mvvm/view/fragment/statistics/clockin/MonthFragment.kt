/*
 * Shows one month of attendance figures: four counts and a list of department and user rows, all
 * fed by the view model's month LiveData. initView registers that observer and the click handlers,
 * then initData shows the current month, attaches the adapter, clears the display and asks the
 * view model to load the month for the current user. The month picked in the date dialog is stored
 * in mCalendar. That calendar drives reloading, the four detail screens and getSelectedTimeMillis.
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
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.MonthAdapter
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import kotlinx.android.synthetic.main.fragment_statistics_clockin_month.*
import java.util.Calendar

class MonthFragment : BaseFragment() {

    companion object {

        fun newInstance() = MonthFragment()

    }

    /**
     * Created on first access and scoped to this fragment through ViewModelProvider(this, ...), so
     * the same instance is returned for as long as the fragment's ViewModelStore lives.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(AttendanceViewModel::class.java)
    }

    /**
     * Holds the selected month; it starts at the current time and is overwritten only by the date
     * picker callback.
     */
    private val mCalendar = Calendar.getInstance()

    /**
     * The same list object is given to the adapter; the code clears and refills it in place and
     * then notifies the adapter instead of assigning a new list.
     */
    private val items = mutableListOf<StatisticsItemBean>()
    private val mAdapter by lazy {
        MonthAdapter(mContext, this, items)
    }

    override fun getLayoutId() = R.layout.fragment_statistics_clockin_month

    override fun initView() {
        // Dropping this owner's earlier observers first keeps repeated initView calls from
        // stacking several observers that would each rebuild the rows.
        mViewModel.getStatisticsMonth().removeObservers(this)
        mViewModel.getStatisticsMonth().observe(this, Observer {
            if (it != null) {
                mTvLate.text = it.cdCount.toString()
                mTvOut.text = it.wqCount.toString()
                mTvLeave.text = it.qjCount.toString()
                mTvLack.text = it.qkCount.toString()
                // Department rows (type 0, department item only) come first, then user rows (type
                // 1, user item only); a null list adds no rows. For example, 2 departments and 3
                // users give 5 rows, positions 0–1 type 0 and 2–4 type 1.
                val displayItems = mutableListOf<StatisticsItemBean>()
                it.depCountList?.onEach { item ->
                    displayItems.add(StatisticsItemBean(0, item, null))
                }
                it.userCountList?.onEach { item ->
                    displayItems.add(StatisticsItemBean(1, null, item))
                }
                // Replaces the rows, so a redelivered result never leaves earlier rows on screen.
                items.clear()
                items.addAll(displayItems)
                mAdapter.notifyDataSetChanged()
            }
        })
        mLayoutDate.setOnClickListener {
            //时间选择器
            val pvTime = DatePickerDialog(mContext, false)
            // Opens the picker on the month currently selected.
            pvTime.getPickerOptions().date = mCalendar
            //时间选择后回调
            pvTime.setOnDateSelectedListener { date ->
                mCalendar.timeInMillis = date.timeInMillis
                val yearMonth = DateUtils.format(mCalendar.timeInMillis, "yyyy-MM")
                mTvDate.text = yearMonth
                // Clearing before the request keeps the previous month's figures off screen while
                // the new month loads; with no user info nothing is requested and the screen stays
                // zeroed.
                resetStatistics()
                AppManager.getInstance().userInfoLiveData.value?.let {
                    mViewModel.loadStatisticsMonth(mContext, it.id, it.businessId, yearMonth)
                }
            }
            pvTime.show()
        }
        mLayoutLate.setOnClickListener {
            // The four tiles open the same detail screen with the selected time, differing only in
            // the last argument, 0 to 3.
            StatisticsActivity.start(mActivity, null, false, "月度明细", mCalendar.timeInMillis, 0)
        }
        mLayoutOut.setOnClickListener {
            StatisticsActivity.start(mActivity, null, false, "月度明细", mCalendar.timeInMillis, 1)
        }
        mLayoutLeave.setOnClickListener {
            StatisticsActivity.start(mActivity, null, false, "月度明细", mCalendar.timeInMillis, 2)
        }
        mLayoutLack.setOnClickListener {
            StatisticsActivity.start(mActivity, null, false, "月度明细", mCalendar.timeInMillis, 3)
        }
    }

    override fun initData() {
        val yearMonth = DateUtils.format(mCalendar.timeInMillis, "yyyy-MM")
        mTvDate.text = yearMonth
        // The adapter is attached here, after the view exists, and the observer only notifies it
        // afterwards.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().setAdapter(mAdapter)
        resetStatistics()
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadStatisticsMonth(mContext, it.id, it.businessId, yearMonth)
        }
    }

    /**
     * Returns the month chosen in this fragment, or the creation time if nothing was picked.
     */
    fun getSelectedTimeMillis() = mCalendar.timeInMillis

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows 0 in all four counts and empties the row list.
     */
    private fun resetStatistics() {
        mTvLate.text = 0.toString()
        mTvOut.text = 0.toString()
        mTvLeave.text = 0.toString()
        mTvLack.text = 0.toString()
        items.clear()
        mAdapter.notifyDataSetChanged()
    }

}
