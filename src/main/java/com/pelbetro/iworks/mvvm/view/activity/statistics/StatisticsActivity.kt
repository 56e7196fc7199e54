/*
 * Shows a work statistics screen with three cards: achievement, new customers and attendance.
 * initData reads the current user from AppManager and asks the view model to load statistics for
 * that user's businessId and id. The observer set up in initView fills the cards from the LiveData
 * result. Each card is hidden when its part of the result is null, and each card opens its own
 * detail screen when clicked.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.AchievementActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.ClockinActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.customer.CustomerActivity
import com.pelbetro.iworks.mvvm.viewmodel.StatisticsViewModel
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_statistics.*

/**
 * 工作统计Activity
 */
class StatisticsActivity: BaseActivity() {

    companion object

    /**
     * ViewModel
     */
    private val mViewModel: StatisticsViewModel by lazy {
        // Created lazily on first use, scoped to this activity; NewInstanceFactory builds
        // StatisticsViewModel through its no-argument constructor.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            StatisticsViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_statistics
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    override fun initView() {
        mViewModel.statisticsLiveData.observe(this, Observer {
            it?.let {
                // Only a null section hides its card; within a present section, each missing
                // number is shown as 0.
                if (it.salesPerformance == null) {
                    this.mLayoutAchievement.visibility = View.GONE
                } else {
                    this.mLayoutAchievement.visibility = View.VISIBLE
                    this.mTvAchievementMoney.text = ShareHelper.formatMoney(
                        it.salesPerformance?.dayPerformance ?: 0.0 ).toString()
                    // The difference row is hidden whenever the achievement card is shown, so only
                    // the day and month figures appear.
                    this.mLayoutAchievementMoneyDifference.visibility = View.GONE
                    this.mTvAchievementMonthMoney.text = ShareHelper.formatMoney(
                        it.salesPerformance?.monthPerformance ?: 0.0 ).toString()
                }
                if (it.newCustomer == null) {
                    this.mLayoutCustomer.visibility = View.GONE
                } else {
                    this.mLayoutCustomer.visibility = View.VISIBLE
                    this.mTvCustomerCurrent.text = (it.newCustomer?.countCustomerToday ?: 0).toString()
                    this.mTvCustomerTotal.text = (it.newCustomer?.countCustomer ?: 0).toString()
                    var progress = 0
                    try {
                        // Today's count as a whole percentage of the total, computed in Float and
                        // then truncated: 3 today out of 12 in total gives 3 * 100 / 12 = 25.
                        progress = ((it.newCustomer?.countCustomerToday ?: 0) * 100F / (it.newCustomer?.countCustomer ?: 0)).toInt()
                    } catch (e: Exception) {}
                    mVCustomerProgress.setProgressAnimated(progress, 1000)
                }
                if (it.attendanceStatistics == null) {
                    this.mLayoutAttendance.visibility = View.GONE
                } else {
                    this.mLayoutAttendance.visibility = View.VISIBLE
                    this.mTvAttendanceCount.text = (it.attendanceStatistics?.normal ?: 0).toString()
                    this.mTvAttendanceLateCount.text = (it.attendanceStatistics?.lated ?: 0).toString()
                    this.mTvAttendanceLeaveCount.text = (it.attendanceStatistics?.onLeave ?: 0).toString()
                    this.mTvAttendanceOutCount.text = (it.attendanceStatistics?.outside ?: 0).toString()
                }
            }
        })

        this.mLayoutAchievement.setOnClickListener {
            // Reads the LiveData's current value at click time, so nothing opens before statistics
            // arrive or when salesPerformance is null; a null whetherManager is passed as false.
            mViewModel.statisticsLiveData.value?.let { statistics ->
                statistics.salesPerformance?.let { salesPerformance ->
                    AchievementActivity.start(
                        mActivity,
                        salesPerformance.whetherManager ?: false,
                        salesPerformance.deptId,
                        salesPerformance.deptName)
                }
            }
        }
        this.mLayoutCustomer.setOnClickListener {
            CustomerActivity.start(mActivity)
        }
        this.mLayoutAttendance.setOnClickListener {
            ClockinActivity.start(mActivity)
        }
    }

    override fun initData() {
        // With no cached user info, no load is started and the cards keep their layout defaults.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadStatistics(mContext, it.businessId, it.id)
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        // Runs on every destroy, including ones caused by configuration changes, because it is
        // called from onDestroy.
        mViewModel.clear()
    }

    fun onAddClick(v: View) {

    }

    fun onBackClick(v: View) {
        finish()
    }
}
