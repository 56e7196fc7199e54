/*
 * Shows one month's attendance statistics, taken from the launching intent or, when none were
 * passed, requested through AttendanceViewModel for the user in userInfoLiveData. Either way the
 * data ends up in bean and goes through bindStatistics, which fills the summary texts and gives
 * each category its own RecyclerView list. A requested load is shown through the getMonthCount
 * observer registered in initView; the return value of loadMonthCount is not used. Each header
 * click collapses or expands its section and turns its arrow, but only when bean has a non-empty
 * list for that category.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance.statistics

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.StatisticsMonthCountBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.attendance.statistics.MonthStatisticsAdapter
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import kotlinx.android.synthetic.main.activity_attendance_statistics_month_statistics.*

class MonthStatisticsActivity : BaseActivity() {
    /** 获取ViewModel */
    private val mViewModel: AttendanceViewModel by lazy {
        // NewInstanceFactory builds the ViewModel through its no-argument constructor, and the
        // provider keeps it in this activity's ViewModelStore, so repeated lookups return the same
        // instance.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            AttendanceViewModel::class.java
        )
    }

    /** 加载月份 */
    private val mMonth by lazy { intent.getStringExtra("month") }

    // The statistics currently on screen: set from the intent or the observer, read by every
    // section click handler, and null until one of them supplies data.
    private var bean: StatisticsMonthCountBean? = null

    // One decoration instance is shared by all seven lists; its provider gives a rect whose top is
    // 0 for the first row and 20dp for each later row, so a three-item list gets 0, 20dp, 20dp.
    private val itemDecoration: DividerItemDecoration by lazy {
        DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val height = if (position == 0) 0 else dp2px(mContext, 20f)
                return Rect(0, height, 0, 0)
            }
        })
    }

    override fun getLayoutId() = R.layout.activity_attendance_statistics_month_statistics

    override fun initView() {
        mViewModel.run {
            getMonthCount().observe(this@MonthStatisticsActivity, Observer {
                // A null emission sets bean to null, and bindStatistics then leaves the views
                // untouched; otherwise bean holds the copy() result rather than the emitted object
                // itself.
                bean = it?.copy()
                bindStatistics(bean)
            })
        }
    }

    override fun initData() {
        // as? gives null when the extra is missing or of another type, which sends control to the
        // loadMonthCount branch instead of throwing.
        bean = intent.getSerializableExtra("bean") as? StatisticsMonthCountBean

        mTvTitle.setText(mMonth)
        if (bean == null) {
            // With no user in userInfoLiveData nothing is requested and the screen stays unfilled;
            // with one, its id, businessId and the month go to loadMonthCount.
            AppManager.getInstance().userInfoLiveData.value?.run {
                mViewModel.loadMonthCount(mContext, id, businessId, mMonth)
            }
        } else {
            bindStatistics(bean)
        }
    }

    private fun bindStatistics(bean: StatisticsMonthCountBean?) {
        // A null bean rebinds nothing. Nullable counts print as 0, so a missing realWorkCount
        // shows 0天, and the late and early lines pair a list size with a minute total, e.g. 3 late
        // entries over 25 minutes read 3天,共25分钟.
        bean?.run {
            // 总工作日
            mTvTotalDay.text = "${realWorkCount ?: 0}天"
            // 应工作日
            mTvWorkDay.text = "${workDayCount ?: 0}天"

            // 节假日值班
            mTvRestWorkDay.text = "${restDayWorkCountList.size}天"
            // 节假日值班列表
            mLvRestWorkDay.removeItemDecoration(itemDecoration)
            // The shared decoration is removed before initLinearLayoutManager receives it again,
            // so a second bindStatistics call keeps at most one copy attached instead of doubling
            // the 20dp gaps.
            mLvRestWorkDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.REST_WORK_DAY, restDayWorkCountList))
            // 法定节假日
            mTvRestDay.text = "${restDayCountList.size}天"
            // 法定节假日列表
            mLvRestDay.removeItemDecoration(itemDecoration)
            mLvRestDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.REST_DAY, restDayCountList))

            // 迟到
            mTvLateDay.text = "${lateCountList.size}天,共${lateCountDuration ?: 0}分钟"
            // 迟到列表
            mLvLateDay.removeItemDecoration(itemDecoration)
            mLvLateDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.LATE_DAY, lateCountList))
            // 早退
            mTvLeaveEarlyDay.text = "${earlyCountList.size}天,共${earlyCountDuration ?: 0}分钟"
            // 早退列表
            mLvLeaveEarlyDay.removeItemDecoration(itemDecoration)
            mLvLeaveEarlyDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.LEAVE_EARLY_DAY, earlyCountList))

            // 缺卡
            mTvLackDay.text = "${unClockCountList.size}次"
            // 缺卡列表
            mLvLackDay.removeItemDecoration(itemDecoration)
            // Missed punches and field work are shown as counts of entries (次) rather than days
            // (天), taken straight from their list sizes.
            mLvLackDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(
                    MonthStatisticsAdapter(
                        mContext,
                        MonthStatisticsAdapter.Type.LACK_DAY,
                        unClockCountList
                    )
                )

            // 外勤
            mTvOutDay.text = "${outWorkList.size}次"
            // 外勤列表
            mLvOutDay.removeItemDecoration(itemDecoration)
            mLvOutDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.OUT_DAY, outWorkList))

            // 旷工
            mTvAbsenteeismDay.text = "${minerList.size}天"
            // 旷工列表
            mLvAbsenteeismDay.removeItemDecoration(itemDecoration)
            mLvAbsenteeismDay.initLinearLayoutManager(decoration = itemDecoration)
                .setNestedScrollingDisabled()
                .setAdapter(MonthStatisticsAdapter(mContext, MonthStatisticsAdapter.Type.ABSENTEEISM_DAY, minerList))
        }
    }

    companion object {
        /**
         * bean may be null, in which case the new screen requests the month itself; month becomes
         * both the title and the load parameter.
         */
        fun start(activity: AppCompatActivity, month: String, bean: StatisticsMonthCountBean?) {
            activity.startActivity(
                Intent(activity, MonthStatisticsActivity::class.java)
                    .putExtra("month", month)
                    .putExtra("bean", bean)
            )
        }
    }

    fun onRestWorkDayClick(v: View) {
        bean?.let {
            // As in every handler below, a null bean or an empty list ignores the tap, so an empty
            // section never expands and its arrow never turns.
            if (it.restDayWorkCountList.size == 0) return

            // 点击展开/收起
            mLayoutRestWorkDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvRestWorkDay.run {
                // The arrow gains 180 degrees per tap, going 0, 180, 360, so it flips in step with
                // the collapse or expand above instead of being reset.
                rotation += 180f
            }
        }
    }

    fun onRestDayClick(v: View) {
        bean?.let {
            if (it.restDayCountList.size == 0) return

            // 点击展开/收起
            mLayoutRestDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvRestDay.run {
                rotation += 180f
            }
        }
    }

    fun onLateDayClick(v: View) {
        bean?.let {
            if (it.lateCountList.size == 0) return

            // 点击展开/收起
            mLayoutLateDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvLateDay.run {
                rotation += 180f
            }
        }
    }

    fun onLeaveEarlyDayClick(v: View) {
        bean?.let {
            if (it.earlyCountList.size == 0) return

            // 点击展开/收起
            mLayoutLeaveEarlyDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvLeaveEarlyDay.run {
                rotation += 180f
            }
        }
    }

    fun onOutDayClick(v: View) {
        bean?.let {
            if (it.outWorkList.size == 0) return

            // 点击展开/收起
            mLayoutOutDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvOutDay.run {
                rotation += 180f
            }
        }
    }

    fun onLackDayClick(v: View) {
        bean?.let {
            if (it.unClockCountList.size == 0) return

            // 点击展开/收起
            mLayoutLackDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvLackDay.run {
                rotation += 180f
            }
        }
    }

    fun onAbsenteeismDayClick(v: View) {
        bean?.let {
            if (it.minerList.size == 0) return

            // 点击展开/收起
            mLayoutAbsenteeismDay.run {
                if (isExpanded) collapse(true)
                else expand(true)
            }
            mIvAbsenteeismDay.run {
                rotation += 180f
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear() on the ViewModel runs after the base teardown on every destroy, because
        // isFinishing is not checked.
        mViewModel.clear()
    }
}
