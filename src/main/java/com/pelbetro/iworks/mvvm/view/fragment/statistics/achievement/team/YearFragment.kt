/*
 * Shows one calendar year of a department's performance. The screen has a summary block, a line
 * chart, a department ranking and a drill-down stack of ProductFragment children with a breadcrumb
 * row. reload resets calendar to January 1st, updates the header and arrows, and requests data for
 * the department id that AchievementActivity reports. The teamYearLiveData observer wipes every
 * section with clearViews and refills it from the result. The product stack is two parallel lists,
 * crumbs and productFragments; pushProductFragment grows them together and navigateBackTo and
 * clearViews shrink them together, so crumb i names fragment i.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.removeDefaultAnimator
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamYearBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamRankBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.AchievementActivity
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.CrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.DepartmentRankAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.ProductFragment
import com.pelbetro.iworks.mvvm.viewmodel.StatisticsViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.ChartMarkerView
import kotlinx.android.synthetic.main.fragment_statistics_achievement_team_month.*
import java.text.DecimalFormat
import java.util.Calendar
import java.util.LinkedList

/**
 * 统计 - 业绩 - 团队 - 年: the selected department's performance for one year (at most three
 * years back), one monthly curve per year, the department ranking and the product breakdown.
 */
class YearFragment : BaseFragment() {

    companion object {
        fun getInstance(): YearFragment = YearFragment()
    }

    /**
     * Built on first access; a ViewModelProvider keyed on this fragment gives each fragment
     * instance its own StatisticsViewModel, created by NewInstanceFactory through its no-argument
     * constructor.
     */
    private val mViewModel: StatisticsViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(StatisticsViewModel::class.java)
    }

    /**
     * The year on screen: starts at the current time, is shifted by the arrow clicks, and reload
     * resets everything below the year before each request.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Backing list for mRankAdapter; it is only changed in place, each time followed by
     * notifyDataSetChanged.
     */
    private val rankList: MutableList<AchievementTeamRankBean> = mutableListOf()

    private val mRankAdapter by lazy { DepartmentRankAdapter(mContext, rankList) }

    /**
     * One label per level of the product stack, in the same order as productFragments.
     */
    private val crumbs: MutableList<String> = mutableListOf()

    /**
     * A crumb tap passes the tapped index to navigateBackTo.
     */
    private val mCrumbAdapter by lazy { CrumbsAdapter(mContext, crumbs) { navigateBackTo(it) } }

    /**
     * Child fragments in drill-down order; only the last one is shown, and the ones below it are
     * hidden.
     */
    private val productFragments: LinkedList<ProductFragment> = LinkedList()

    override fun getLayoutId(): Int = R.layout.fragment_statistics_achievement_team_month

    override fun initView() {
        // Every result, null included, first resets every section, so nothing from the previous
        // year or department is left; a null result keeps that empty state.
        mViewModel.teamYearLiveData.observe(this, Observer<AchievementTeamYearBean> {
            clearViews()
            if (it == null) return@Observer
            val info = it.teamStatisticsInfo
            mTvNewCustomerCount.text = (info?.newCustomersNum ?: 0).toString()
            mTvDealCustomerCount.text = (info?.dealCustomersNum ?: 0).toString()
            mTvRepurchaseCustomerCount.text = (info?.rePurchaseCustomersNum ?: 0).toString()
            mTvNewOrderCount.text = (info?.newReservationOrdersNum ?: 0).toString()
            mTvDealOrderCount.text = (info?.newDealOrdersNum ?: 0).toString()
            mTvDealMoneyCount.text = ShareHelper.formatMoney(info?.customerOrderAverage ?: 0.0)
            mTvMoney.text = ShareHelper.formatMoney(info?.teamPerformance ?: 0.0)
            val change = info?.sequentialChange ?: 0.0
            // At zero the comparison block stays hidden, as clearViews left it.
            if (change != 0.0) {
                mLayoutMoneyDifference.visibility = View.VISIBLE
                mIvMoneyDifference.setImageResource(if (change > 0) R.drawable.ic_arrow_green_up else R.drawable.ic_arrow_red_down)
                mTvMoneyDifference.setTextColor(DimensionUtils.getColor(mContext, if (change > 0) R.color.color_green else R.color.color_red))
                // The % pattern multiplies by 100 and keeps at most two decimals, so 0.1234 shows
                // as 12.34%; abs drops the sign because the arrow already shows it.
                mTvMoneyDifference.text = DecimalFormat("#.##%").format(Math.abs(change))
            }

            // One line per year; x is the month (1-12) the interval falls in.
            val colors = intArrayOf(R.color.color_blue, R.color.color_orange, R.color.color_green)
            // Empty years are filtered out before indexing, so colours cycle blue, orange, green
            // over the years that have points. As an x example, an interval in May gives MONTH 4
            // and x = 5.
            val sets = it.intervalPerformances.filter { year -> year.intervalPerformanceList.isNotEmpty() }.mapIndexed { index, year ->
                LineDataSet(year.intervalPerformanceList.map { item ->
                    val time = Calendar.getInstance().apply { timeInMillis = item.interval ?: 0L }
                    Entry((time.get(Calendar.MONTH) + 1).toFloat(), (item.performance ?: 0.0).toFloat(), time)
                }, "${year.year ?: ""}").apply {
                    setColor(DimensionUtils.getColor(mContext, colors[index % colors.size]))
                    setDrawValues(false)
                }
            }
            // With no sets, the chart stays cleared and shows its no-data text.
            if (sets.isNotEmpty()) {
                mVChart.setData(LineData(*sets.toTypedArray()))
                mVChart.notifyDataSetChanged()
            }
            mVChart.invalidate()

            // rankList was emptied by clearViews at the top of this observer, so addAll replaces
            // the previous ranking.
            rankList.addAll(it.teamPerformances)
            mRankAdapter.notifyDataSetChanged()
            mLvDisplay.visibility = if (rankList.isEmpty()) View.GONE else View.VISIBLE
            mLayoutNoRank.visibility = if (rankList.isEmpty()) View.VISIBLE else View.GONE

            // The root level, named 全部分类, is pushed without animation. With no products, the
            // placeholder that clearViews showed stays visible.
            if (it.productPerformances.isNotEmpty()) {
                mLayoutProductContainer.visibility = View.VISIBLE
                mLayoutNoProduct.visibility = View.GONE
                pushProductFragment("全部分类", ProductFragment.newInstance(it.productPerformances))
            }
        })
        mIvLeft.setOnClickListener {
            // Moves back one year; reload then resets month and day, so only the year change
            // matters.
            calendar.add(Calendar.YEAR, -1)
            reload()
        }
        mIvRight.setOnClickListener {
            calendar.add(Calendar.YEAR, 1)
            reload()
        }
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mRankAdapter
        // Horizontal crumb row with the default item animator removed.
        mLvCrumbs.initLinearLayoutManager(LinearLayoutManager.HORIZONTAL).removeDefaultAnimator()
                .setNestedScrollingDisabled().adapter = mCrumbAdapter
        mVChart.description.setEnabled(false)
        mVChart.axisRight.setEnabled(false)
        mVChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        mVChart.setNoDataText("暂无数据")
        mVChart.setMarker(ChartMarkerView(mContext).also { marker -> marker.setChartView(mVChart) })
        // Starts from the empty state, so placeholders show until the first result arrives.
        clearViews()
        reload()
    }

    /**
     * Loads the year in calendar (normalised to its first day at midnight) for the department
     * chosen in AchievementActivity.
     */
    fun reload() {
        // MONTH 0 is January, so together with the lines below this sets calendar to January 1st
        // at midnight of its year.
        calendar[Calendar.MONTH] = 0
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val now = Calendar.getInstance()
        // Only its year is compared. The left arrow hides when calendar reaches the year three
        // years before now, so four years are reachable, counting the current one.
        val min = Calendar.getInstance().apply { add(Calendar.YEAR, -3) }
        // When true, the header reads 本年 and the right arrow is hidden, so the user cannot step
        // past the current year.
        val isCurrent = now[Calendar.YEAR] == calendar[Calendar.YEAR]
        mTvDate.text = if (isCurrent) "本年" else "${calendar[Calendar.YEAR]}年"
        mIvRight.visibility = if (isCurrent) View.INVISIBLE else View.VISIBLE
        mIvLeft.visibility = if (min[Calendar.YEAR] == calendar[Calendar.YEAR]) View.INVISIBLE else View.VISIBLE

        // With no signed-in user the header still changes, but no request is sent and the previous
        // data stays on screen.
        val userInfo = AppManager.getInstance().userInfoLiveData.value ?: return
        // The department id is null when the host activity is not an AchievementActivity.
        mViewModel.loadTeamYearAchievement(mContext, userInfo.businessId, userInfo.id,
                (mActivity as? AchievementActivity)?.getSelectedDepartmentId(), calendar.timeInMillis)
    }

    /**
     * Returns every section to its empty state: zeros, a hidden comparison, an empty chart and
     * ranking, and an empty product stack with no crumbs.
     */
    private fun clearViews() {
        mTvNewCustomerCount.text = "0"
        mTvDealCustomerCount.text = "0"
        mTvRepurchaseCustomerCount.text = "0"
        mTvNewOrderCount.text = "0"
        mTvDealOrderCount.text = "0"
        mTvDealMoneyCount.text = "0"
        mTvMoney.text = "0"
        mLayoutMoneyDifference.visibility = View.GONE
        mVChart.clear()
        rankList.clear()
        mRankAdapter.notifyDataSetChanged()
        mLvDisplay.visibility = View.GONE
        mLayoutNoRank.visibility = View.VISIBLE
        crumbs.clear()
        mCrumbAdapter.notifyDataSetChanged()
        mLvCrumbs.visibility = View.GONE
        mLayoutProductContainer.visibility = View.GONE
        mLayoutNoProduct.visibility = View.VISIBLE
        // All child product fragments are removed in one transaction before the list is cleared,
        // so the next push gets tag "0" again.
        val transaction = childFragmentManager.beginTransaction()
        productFragments.forEach { transaction.remove(it) }
        // Unlike commit, this does not throw if the fragment's state has already been saved, but
        // the change may then be missing after a restore.
        transaction.commitAllowingStateLoss()
        productFragments.clear()
    }

    /**
     * 添加面包屑，内嵌新的产品分类Fragment; the fragment's tag is its index in the stack.
     */
    fun pushProductFragment(name: String, fragment: ProductFragment, animate: Boolean = false) {
        // crumbs and productFragments each gain one entry per push, which keeps their indices
        // matched.
        crumbs.add(name)
        mCrumbAdapter.notifyDataSetChanged()
        // The crumb row appears only when there is a level to go back to, that is, with two or
        // more crumbs.
        mLvCrumbs.visibility = if (crumbs.size <= 1) View.GONE else View.VISIBLE
        // Keeps the newest crumb in view when the row is wider than the screen.
        mLvCrumbs.scrollToPosition(crumbs.size - 1)
        val transaction = childFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit,
                    R.anim.activity_close_enter, R.anim.activity_close_exit)
        }
        // The tag is the stack size before the push, so the root gets "0" and its first child gets
        // "1".
        transaction.add(R.id.mLayoutProductContainer, fragment, productFragments.size.toString())
        // Earlier levels are hidden rather than removed, so navigateBackTo can show them again
        // with their state.
        productFragments.forEach { transaction.hide(it) }
        transaction.show(fragment)
        transaction.commitAllowingStateLoss()
        // Appended after the transaction is built, so the forEach above does not hide the new
        // fragment.
        productFragments.add(fragment)
    }

    /**
     * 返回到第index级产品分类
     */
    private fun navigateBackTo(index: Int) {
        val transaction = childFragmentManager.beginTransaction()
        // The reverse of a push's animation pairs, so going back plays the closing animation.
        transaction.setCustomAnimations(R.anim.activity_close_enter, R.anim.activity_close_exit,
                R.anim.activity_open_enter, R.anim.activity_open_exit)
        // Pops levels above index together with their crumbs. For example, with levels 0, 1 and 2
        // and a tap on crumb 1, only level 2 goes, leaving size 2; tapping the last crumb removes
        // nothing.
        while (productFragments.size > index + 1) {
            transaction.remove(productFragments.removeLast())
            crumbs.removeAt(crumbs.lastIndex)
        }
        mCrumbAdapter.notifyDataSetChanged()
        mLvCrumbs.visibility = if (crumbs.size <= 1) View.GONE else View.VISIBLE
        // The level now on top was hidden by the push above it, so it is shown again;
        // productFragments must not be empty here, because LinkedList.last throws on an empty
        // list.
        transaction.show(productFragments.last)
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
