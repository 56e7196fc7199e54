package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.personal

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementInfoBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementPersonalMonthBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementRankBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementRankItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.RankingAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.StatisticsViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.ChartMarkerView
import kotlinx.android.synthetic.main.fragment_statistics_achievement_personal_month.*
import java.text.DecimalFormat
import java.util.Calendar

/**
 * 统计 - 业绩 - 个人 - 月: the user's own performance for one month (at most three years back),
 * its daily curve and the top five of the company.
 */
class MonthFragment : BaseFragment() {

    companion object FACTORY {
        fun create(): MonthFragment = MonthFragment()
    }

    private val mViewModel: StatisticsViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(StatisticsViewModel::class.java)
    }

    private val calendar: Calendar = Calendar.getInstance()

    private val rankList: MutableList<AchievementRankItemBean> = mutableListOf()

    private val mRankAdapter by lazy { RankingAdapter(mContext, rankList) }

    override fun getLayoutId(): Int = R.layout.fragment_statistics_achievement_personal_month

    override fun initView() {
        mViewModel.personalMonthLiveData.observe(this, Observer<AchievementPersonalMonthBean> {
            showInfo(it?.statisticsPersonalInfo)
            showRanking(it?.ranking)
            // x is the day of the month the interval falls on.
            val entries = it?.intervalPerformanceList?.map { item ->
                val time = Calendar.getInstance().apply { timeInMillis = item.interval ?: 0L }
                Entry(time.get(Calendar.DATE).toFloat(), (item.performance ?: 0.0).toFloat(), time)
            } ?: listOf()
            showChart(entries)
        })
        mIvLeft.setOnClickListener {
            calendar.add(Calendar.MONTH, -1)
            loadData()
        }
        mIvRight.setOnClickListener {
            calendar.add(Calendar.MONTH, 1)
            loadData()
        }
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mRankAdapter
        mVChart.description.setEnabled(false)
        mVChart.legend.setEnabled(false)
        mVChart.axisRight.setEnabled(false)
        mVChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        mVChart.setNoDataText("暂无数据")
        mVChart.setMarker(ChartMarkerView(mContext, showTime = true).also { marker -> marker.setChartView(mVChart) })
        loadData()
    }

    /**
     * Loads the month in calendar, normalised to its first day at midnight.
     */
    private fun loadData() {
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val now = Calendar.getInstance()
        val min = Calendar.getInstance().apply { add(Calendar.YEAR, -3) }
        val isCurrent = now[Calendar.YEAR] == calendar[Calendar.YEAR] && now[Calendar.MONTH] == calendar[Calendar.MONTH]
        mTvDate.text = if (isCurrent) "本月" else DateUtils.format(calendar.timeInMillis, "yyyy-MM")
        mIvRight.visibility = if (isCurrent) View.INVISIBLE else View.VISIBLE
        mIvLeft.visibility = if (min[Calendar.YEAR] == calendar[Calendar.YEAR] && min[Calendar.MONTH] == calendar[Calendar.MONTH]) View.INVISIBLE else View.VISIBLE

        val userInfo = AppManager.getInstance().userInfoLiveData.value ?: return
        mViewModel.loadPersonalMonthAchievement(mContext, userInfo.businessId, userInfo.id, calendar.timeInMillis)
    }

    private fun showInfo(info: AchievementInfoBean?) {
        mTvMoney.text = ShareHelper.formatMoney(info?.personalPerformance ?: 0.0)
        mTvNewCustomerCount.text = (info?.newCustomersNum ?: 0).toString()
        mTvDealCustomerCount.text = (info?.dealCustomersNum ?: 0).toString()
        mTvRepurchaseCustomerCount.text = (info?.rePurchaseCustomersNum ?: 0).toString()
        mTvNewOrderCount.text = (info?.newReservationOrdersNum ?: 0).toString()
        mTvDealOrderCount.text = (info?.newDealOrdersNum ?: 0).toString()
        mTvDealMoneyCount.text = ShareHelper.formatMoney(info?.customerOrderAverage ?: 0.0)
        val change = info?.sequentialChange ?: 0.0
        mLayoutMoneyDifference.visibility = if (change == 0.0) View.GONE else View.VISIBLE
        mIvMoneyDifference.setImageResource(if (change > 0) R.drawable.ic_arrow_green_up else R.drawable.ic_arrow_red_down)
        mTvMoneyDifference.setTextColor(DimensionUtils.getColor(mContext, if (change > 0) R.color.color_green else R.color.color_red))
        mTvMoneyDifference.text = DecimalFormat("#.##%").format(Math.abs(change))
    }

    private fun showRanking(ranking: AchievementRankBean?) {
        mTvMyRank.text = ranking?.personalRanking?.ranking?.toString() ?: "-"
        rankList.clear()
        rankList.addAll(ranking?.topFive ?: listOf())
        mRankAdapter.notifyDataSetChanged()
        mLvDisplay.visibility = if (rankList.isEmpty()) View.GONE else View.VISIBLE
        mLayoutNoRank.visibility = if (rankList.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showChart(entries: List<Entry>) {
        mVChart.clear()
        if (entries.isNotEmpty()) {
            val set = LineDataSet(entries, "")
            set.setColor(DimensionUtils.getColor(mContext, R.color.color_blue))
            set.setDrawValues(false)
            mVChart.setData(LineData(set))
            mVChart.notifyDataSetChanged()
        }
        mVChart.invalidate()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
