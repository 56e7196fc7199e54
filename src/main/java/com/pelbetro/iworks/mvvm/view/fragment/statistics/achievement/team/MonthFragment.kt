/*
 * Shows one team's achievement for a single month: summary counts, the change from the previous
 * month, a daily line chart, a department ranking list, and nested product-category panels with a
 * breadcrumb bar. initData sets up the lists and the chart, resets every view, then calls
 * loadMonthData, which moves the shared calendar to the first instant of the selected month and
 * asks the view model for data. The teamMonthLiveData observer registered in initView wipes all
 * views on every emission and fills them again from the result. The arrows and the date picker
 * change the calendar and call loadMonthData again. The crumbs and productFragments lists act as
 * two parallel stacks: a fragment's tag is its index, and that index is also the position of its
 * crumb.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team

import com.github.mikephil.charting.highlight.Highlight
import com.alnonor.frame.extend.DimensionUtils
import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.removeDefaultAnimator
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamMonthBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamRankBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.AchievementActivity
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.CrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.DepartmentRankAdapter
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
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
 * 统计 - 业绩 - 团队 - 月
 * */
class MonthFragment : BaseFragment() {

    // region parameters' definition

    private val mViewModel: StatisticsViewModel by lazy {
        // Built lazily on first use and scoped to this fragment; NewInstanceFactory creates the
        // view model through its no-argument constructor.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(StatisticsViewModel::class.java)
    }

    // 月份选择器
    private var datePicker: DatePickerDialog? = null

    // 本Fragment允许查看的时间范围为当前日期之前3年
    private var calendar: Calendar = Calendar.getInstance()

    // 数据列表
    private val chartEntries = mutableListOf<Entry>()

    // 排名列表
    private val rankList: MutableList<AchievementTeamRankBean> = mutableListOf()

    // 排名适配器
    private val mRankAdapter by lazy { DepartmentRankAdapter(mContext, rankList) }

    // 面包屑列表
    private val crumbs: MutableList<String> = mutableListOf()

    // 面包屑适配器
    private val mCrumbAdapter by lazy {
        // Tapping the crumb at position it pops the panel stack back to that level.
        CrumbsAdapter(mContext, crumbs) {
            navigateBackTo(
                it
            )
        }
    }

    // 产品分类Fragment栈
    private val productFragments: LinkedList<ProductFragment> = LinkedList()

    // endregion

    // region Chart

    private class ChartValueSelectedListener : OnChartValueSelectedListener {

        override fun onValueSelected(e: Entry?, h: Highlight?) {
        }

        override fun onNothingSelected() {
        }
    }

    private class YAxisValueFormatter : ValueFormatter() {

        /**
         * Values are truncated, and anything at 2 or below gets an empty label. For example, 1.7
         * becomes 1 and shows nothing, while 3.4 becomes 3 and is passed to formatCount.
         */
        override fun getAxisLabel(interval: Float, axis: AxisBase?): String {
            if (interval.toInt() <= 2) {
                return ""
            }
            return ShareHelper.formatCount(interval.toInt())
        }
    }

    /**
     * Builds the only dataset the chart uses: a blue cubic-bezier line with no circles or value
     * labels, a dashed vertical highlight line, and a top-to-bottom gradient fill. It keeps a
     * reference to the entries list it is given.
     */
    private fun createLineDataSet(entries: List<Entry>): LineDataSet {
        val set = LineDataSet(entries, "")
        val color = DimensionUtils.getColor(mContext, R.color.color_blue)
        set.setColor(color)
        set.setCircleColor(color)
        set.setCircleHoleRadius(2f)
        set.setCircleRadius(3f)
        set.setDrawCircleHole(false)
        set.setDrawCircles(false)
        set.setDrawVerticalHighlightIndicator(true)
        set.setDrawHorizontalHighlightIndicator(false)
        set.enableDashedHighlightLine(10f, 10f, 0f)
        set.setLineWidth(2f)
        set.setHighlightEnabled(true)
        set.setHighLightColor(color)
        set.setValueTextSize(8f)
        set.setDrawFilled(true)
        set.setFillDrawable(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    Color.parseColor("#15007BFF"), Color.parseColor("#00007BFF")
                )
            )
        )
        set.setDrawValues(false)
        set.setValueTextColor(color)
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }


    // endregion
    // region private methods

    /**
     * 返回上一级或多级
     * */
    private fun navigateBackTo(index: Int) {
        // These are the close animations, the reverse of the open pair that addCrumb uses, so
        // going back looks like backward navigation.
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.activity_close_enter,
            R.anim.activity_close_exit,
            R.anim.activity_open_enter,
            R.anim.activity_open_exit
        )

        // Pops panels off the top until the top panel's tag equals index. Because each tag is the
        // panel's stack position, removeAt(tag) drops the matching last crumb. For example, with
        // tags 0, 1 and 2 and index 1, panel 2 and crumb 2 are removed and the loop stops at 1.
        // The precondition is that index names a panel that is still on the stack.
        var item: ProductFragment
        do {
            item = productFragments.last()
            if (item.tag == index.toString()) {
                break
            }

            crumbs.removeAt(item.tag?.toInt() ?: 0)
            transaction.remove(item)
            productFragments.removeLast()
        } while (true)

        // The breadcrumb bar stays hidden while only the root level exists, and appears once there
        // are two or more levels.
        mCrumbAdapter.notifyDataSetChanged()
        mLvCrumbs.scrollToPosition(crumbs.size - 1)
        if (crumbs.size <= 1) {
            mLvCrumbs.visibility = View.GONE
        } else {
            mLvCrumbs.visibility = View.VISIBLE
        }

        // 显示最后一级面板
        transaction.show(productFragments.last)
        // A single commit covers the removals and re-showing the new top panel, which addCrumb had
        // hidden.
        transaction.commitAllowingStateLoss()
    }

    /**
     * Sets up the chart's look and axes once. Data is attached later by the observer.
     */
    private fun setupChart() {
        mVChart.description.setEnabled(false)
        mVChart.setNoDataText("暂无数据")
        mVChart.setNoDataTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))

        mVChart.setDrawGridBackground(false)
        mVChart.setDrawBorders(false)

        // 无右侧刻度标度信息
        mVChart.axisRight.setEnabled(false)
        mVChart.axisLeft.setEnabled(true)
        mVChart.axisLeft.setAxisMinimum(0f)
        mVChart.alpha = 0.9f
        mVChart.setBorderColor(Color.rgb(213, 216, 214))
        mVChart.setHighlightPerDragEnabled(true)
        mVChart.setTouchEnabled(true)
        mVChart.setDragEnabled(true)
        // A 1x1 zoom leaves the scale as it is. Scaling and pinch zoom are then turned off, so
        // only dragging and highlighting stay active.
        mVChart.zoom(1f, 1f, 0f, 0f)
        mVChart.setScaleEnabled(false)
        mVChart.setPinchZoom(false)

        // 隐藏图例
        val legend = mVChart.legend
        legend.setEnabled(false)

        // 标记气泡
        val mv = ChartMarkerView(mContext, showTime = true)
        mv.setChartView(mVChart)
        mVChart.setMarker(mv)

        // With no data, the chart shows the no-data text until a non-empty result arrives.
        mVChart.setData(null)
        mVChart.setOnChartValueSelectedListener(ChartValueSelectedListener())

        // X轴
        val textColorX = DimensionUtils.getColor(mContext, R.color.color_text_3)
        mVChart.xAxis.setEnabled(true)
        mVChart.xAxis.setDrawAxisLine(true)
        mVChart.xAxis.setDrawGridLines(false)
        mVChart.xAxis.setDrawLabels(true)
        mVChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        mVChart.xAxis.enableGridDashedLine(10f, 10f, 0f)
        mVChart.xAxis.setAvoidFirstLastClipping(true)
        mVChart.xAxis.setLabelRotationAngle(0f)
        mVChart.xAxis.setTextColor(textColorX)
        mVChart.xAxis.setTextSize(10f)
        mVChart.xAxis.setDrawLabels(true)
        // Forces exactly 7 evenly spaced labels. Granularity is off, so labels can fall on
        // fractional x values, which the formatter below truncates.
        mVChart.xAxis.setLabelCount(7, true)
        mVChart.xAxis.setGranularity(1f)
        mVChart.xAxis.setGranularityEnabled(false)
        mVChart.xAxis.setAxisMinimum(0f)
        mVChart.xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(interval: Float, axis: AxisBase?): String {
                // The label is month-day. The month comes from the selected calendar
                // (Calendar.MONTH is 0-based, hence +1), and the day is x truncated and raised to
                // at least 1. For example, in March x=15.6 gives "3-15" and x=0 gives "3-1".
                return "${calendar.get(Calendar.MONTH) + 1}-${interval.toInt().let {
                    if (it <= 1) {
                        1
                    } else {
                        it
                    }
                }}"
            }
        })

        // Y轴设定
        val yAxis = mVChart.axisLeft
        yAxis.setEnabled(true)
        yAxis.setDrawAxisLine(false)
        yAxis.setDrawGridLines(false)
        yAxis.setDrawLabels(true)
        yAxis.setTextColor(DimensionUtils.getColor(mContext, R.color.color_text_4))
        yAxis.setTextSize(10f)
        yAxis.setAxisMinimum(0f)
        yAxis.setYOffset(-3f)
        // Labels are drawn inside the plot area and nudged by the negative offset.
        yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART)
        yAxis.setValueFormatter(YAxisValueFormatter())

        mVChart.invalidate()
    }

    /**
     * 重置所有统计数据
     * */
    @SuppressLint("SetTextI18n")
    private fun clearStatisticsViews() {
        // Returns every section to its empty state, including removing all product panels. The
        // observer calls it before applying each result, so nothing from the previous month stays
        // on screen.
        mTvNewCustomerCount.text = "0"
        mTvDealCustomerCount.text = "0"
        mTvRepurchaseCustomerCount.text = "0"
        mTvNewOrderCount.text = "0"
        mTvDealOrderCount.text = "0"
        mTvDealMoneyCount.text = "0"
        mTvMoney.text = "0"
        mLayoutMoneyDifference.visibility = View.GONE
        mIvMoneyDifference.setImageBitmap(null)
        // Resets the color to green so the next positive change starts from the default color.
        mTvMoneyDifference.setTextColor(DimensionUtils.getColor(mContext, R.color.color_green))
        mTvMoneyDifference.text = "0"
        mVChart.clear()
        chartEntries.clear()

        mLvDisplay.visibility = View.GONE
        rankList.clear()
        mRankAdapter.notifyDataSetChanged()
        mLayoutNoRank.visibility = View.VISIBLE

        mLvCrumbs.visibility = View.GONE
        crumbs.clear()
        mCrumbAdapter.notifyDataSetChanged()
        mLayoutProductContainer.visibility = View.GONE
        mLayoutNoProduct.visibility = View.VISIBLE
        clearProductFragments()
    }

    /**
     * 加载月聚合数据
     * */
    private fun loadMonthData() {
        // Updates the header before requesting data. The right arrow is hidden when the selected
        // month is the current month, and the left arrow is hidden when it is exactly three years
        // back. Only year and month are compared, so the day and time of the calendar have no
        // effect on these checks.
        val nowCalendar = Calendar.getInstance()
        val nowYear = nowCalendar.get(Calendar.YEAR)
        val nowMonth = nowCalendar.get(Calendar.MONTH)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        Calendar.getInstance().let {
            it.add(Calendar.YEAR, -3)
            val minYear = it.get(Calendar.YEAR)
            val minMonth = it.get(Calendar.MONTH)
            if (nowYear == year && nowMonth == month) {
                mTvDate.text = "本月"
                mIvRight.visibility = View.INVISIBLE
            } else {
                mTvDate.text = DateUtils.format(calendar.timeInMillis, "yyyy-MM")
                mIvRight.visibility = View.VISIBLE
            }

            if (minYear == year && minMonth == month) {
                mIvLeft.visibility = View.INVISIBLE
            } else {
                mIvLeft.visibility = View.VISIBLE
            }
        }
        // Truncates the calendar to the first day of the month at midnight, so the timestamp sent
        // to the view model marks the start of the month whatever day was picked.
        calendar[Calendar.DATE] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // Without user info, no request is sent; the header has already been updated by this
        // point. The department id is null when the host activity is not an AchievementActivity.
        val userInfo = AppManager.getInstance().userInfoLiveData.value ?: return
        mViewModel.loadTeamMonthAchievement(
            mContext,
            userInfo.businessId,
            userInfo.id,
            (mActivity as? AchievementActivity)?.getSelectedDepartmentId(),
            calendar.timeInMillis
        )
    }

    /**
     * 清空产品分类面板
     * */
    private fun clearProductFragments() {
        // Removes every panel in one transaction, then empties the stack. The crumbs are not
        // touched here; callers clear them separately.
        val transaction = childFragmentManager.beginTransaction()
        for (item in productFragments) {
            transaction.remove(item)
        }
        transaction.commitAllowingStateLoss()
        productFragments.clear()
    }

    /**
     * 添加面包屑，内嵌新的产品分类Fragment
     */
    fun addCrumb(name: String, fragment: ProductFragment, animate: Boolean = false) {
        // Pushes a crumb and a panel together. The new panel's tag is productFragments.size before
        // the push, so it matches the new crumb's index as long as both lists start with the same
        // length.
        crumbs.add(name)
        mCrumbAdapter.notifyDataSetChanged()
        if (crumbs.size <= 1) {
            mLvCrumbs.visibility = View.GONE
        } else {
            mLvCrumbs.visibility = View.VISIBLE
        }

        mLvCrumbs.scrollToPosition(crumbs.size - 1)

        val transaction = childFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(
                R.anim.activity_open_enter,
                R.anim.activity_open_exit,
                R.anim.activity_close_enter,
                R.anim.activity_close_exit
            )
        }
        transaction.add(
            R.id.mLayoutProductContainer,
            fragment,
            productFragments.size.toString()
        )
        // Only the new panel stays visible; every earlier panel in the stack is hidden in the same
        // transaction.
        transaction.show(fragment)

        // 将所有业绩面板隐藏，仅保留最后一个视窗
        for (item in productFragments) {
            transaction.hide(item)
        }

        transaction.commitAllowingStateLoss()
        // The list is updated right away, even though the commit itself runs asynchronously.
        productFragments.add(fragment)
    }

    // endregion
    // region override methods

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_achievement_team_month
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Every emission first resets all views. A null result leaves that empty state in place.
        mViewModel.teamMonthLiveData.observe(
            this,
            Observer<AchievementTeamMonthBean?> {
                clearStatisticsViews()
                if (it == null) {
                    return@Observer
                }

                // Missing statistics fall back to 0 for each count.
                mTvNewCustomerCount.text = (it.teamStatisticsInfo?.newCustomersNum ?: 0).toString()
                mTvDealCustomerCount.text = (it.teamStatisticsInfo?.dealCustomersNum ?: 0).toString()
                mTvRepurchaseCustomerCount.text =
                    (it.teamStatisticsInfo?.rePurchaseCustomersNum ?: 0).toString()
                mTvNewOrderCount.text =
                    (it.teamStatisticsInfo?.newReservationOrdersNum ?: 0).toString()
                mTvDealOrderCount.text = (it.teamStatisticsInfo?.newDealOrdersNum ?: 0).toString()
                mTvDealMoneyCount.text =
                    ShareHelper.formatMoney(it.teamStatisticsInfo?.customerOrderAverage ?: 0.0).toString()
                mTvMoney.text =
                    ShareHelper.formatMoney(it.teamStatisticsInfo?.teamPerformance ?: 0.0).toString()
                mTvMoney.requestLayout()

                // A positive change shows a green up arrow and a negative change a red down arrow.
                // A change of zero, or a missing one, leaves the row hidden by
                // clearStatisticsViews. The "#.##%" pattern multiplies by 100, and abs removes the
                // sign, so -0.0512 shows as "5.12%".
                if ((it.teamStatisticsInfo?.sequentialChange ?: 0.0) > 0) {
                    mLayoutMoneyDifference.visibility = View.VISIBLE
                    mIvMoneyDifference.setImageResource(R.drawable.ic_arrow_green_up)
                    mTvMoneyDifference.setTextColor(
                        DimensionUtils.getColor(mContext, R.color.color_green)
                    )
                    mTvMoneyDifference.text =
                        DecimalFormat("#.##%").format(Math.abs( it.teamStatisticsInfo?.sequentialChange ?: 0.0))
                } else if ((it.teamStatisticsInfo?.sequentialChange ?: 0.0) < 0) {
                    mLayoutMoneyDifference.visibility = View.VISIBLE
                    mIvMoneyDifference.setImageResource(R.drawable.ic_arrow_red_down)
                    mTvMoneyDifference.setTextColor(
                        DimensionUtils.getColor(mContext, R.color.color_red)
                    )
                    mTvMoneyDifference.text =
                        DecimalFormat("#.##%").format(Math.abs( it.teamStatisticsInfo?.sequentialChange ?: 0.0))
                }

                // 图表数据
                it.intervalPerformanceList?.let { performances ->
                    for (item in performances) {
                        // A local calendar that shadows the field. Each interval timestamp becomes
                        // an entry whose x is the day of the month and whose data is that
                        // calendar.
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = (item.interval ?: 0L)
                        Entry().let { entry ->
                            entry.setX(calendar.get(Calendar.DATE).toFloat())
                            entry.setY((item.performance ?: 0.0).toFloat())
                            entry.setData(calendar)
                            chartEntries.add(entry)
                        }
                    }
                }
                // When there are no entries, the chart stays cleared and shows the no-data text.
                if (chartEntries.isNotEmpty()) {
                    val set = createLineDataSet(chartEntries)
                    val data = LineData(set)
                    mVChart.setData(data)
                    mVChart.notifyDataSetChanged()
                    mVChart.animateX(1000)
                }

                // 部门排名
                it.teamPerformances?.let { performances ->
                    rankList.addAll(performances)
                    mRankAdapter.notifyDataSetChanged()
                    if (rankList.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoRank.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoRank.visibility = View.GONE
                    }
                }

                // 产品分类
                it.productPerformances?.let { performances ->
                    if (performances.isEmpty()) {
                        // An empty list shows the no-product placeholder. If productPerformances
                        // is null, the placeholder from the reset stays.
                        mLayoutProductContainer.visibility = View.GONE
                        mLayoutNoProduct.visibility = View.VISIBLE
                    } else {
                        mLayoutProductContainer.visibility = View.VISIBLE
                        mLayoutNoProduct.visibility = View.GONE
                        // The stacks were just emptied by clearStatisticsViews, so this root panel
                        // gets tag "0" and the first crumb. It is added without animation.
                        addCrumb("全部分类", ProductFragment.newInstance(performances))
                    }
                }
            })

        // 左箭头 - 日期范围往前一个月
        mIvLeft.setOnClickListener {
            // Moves back one month. The arrow is invisible at the three-year bound, and invisible
            // views receive no clicks.
            calendar.add(Calendar.MONTH, -1)
            loadMonthData()
        }

        // 右箭头 - 日期范围往后一个月
        mIvRight.setOnClickListener {
            // Moves forward one month. The arrow is invisible in the current month.
            calendar.add(Calendar.MONTH, 1)
            loadMonthData()
        }

        // 选择月份
        mLayoutDate.setOnClickListener {
            // A new dialog is created on each tap. It starts at a copy of the selected month, so
            // browsing in the picker does not change calendar until a date is confirmed.
            datePicker = DatePickerDialog(mContext)
            val start = Calendar.getInstance()
            start.timeInMillis = calendar.timeInMillis
            datePicker?.getPickerOptions()?.date = start
            val startCalendar = Calendar.getInstance()
            startCalendar.add(Calendar.YEAR, -3)
            val endCalendar = Calendar.getInstance()
            // The picker's range runs from three years ago to now, matching the bounds that
            // loadMonthData uses for the arrows.
            datePicker?.getPickerOptions()?.startDate = startCalendar
            datePicker?.getPickerOptions()?.endDate = endCalendar
            datePicker?.setOnDateSelectedListener {
                // The picked time may fall on any day; loadMonthData truncates it to the first of
                // that month.
                calendar.timeInMillis = it.timeInMillis
                loadMonthData()
            }
            datePicker?.show()
        }
    }

    override fun initData() {
        // The ranking list gets a 16dp top gap before its first item only, and nested scrolling is
        // disabled.
        mLvDisplay.initLinearLayoutManager(
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    val top = DimensionUtils.dp2px(mContext, if (position == 0) 16f else 0f)
                    return Rect(0, top, 0, 0)
                }
            })
        ).setNestedScrollingDisabled().setAdapter(mRankAdapter)
        // The breadcrumb list is horizontal, with a 16dp left gap before the first crumb and no
        // item animator.
        mLvCrumbs.initLinearLayoutManager(
            LinearLayoutManager.HORIZONTAL,
            DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    val left = DimensionUtils.dp2px(mContext, if (position == 0) 16f else 0f)
                    return Rect(left, 0, 0, 0)
                }
            })
        ).removeDefaultAnimator()
            .setNestedScrollingDisabled().setAdapter(
                mCrumbAdapter
            )

        // The chart must be configured before the first result is drawn. The reset shows the empty
        // placeholders until data arrives.
        setupChart()
        clearStatisticsViews()
        loadMonthData()
    }

    /**
     * 刷新月份数据
     * */
    fun refreshData() {
        // Reloads the currently selected month, reading the department from the host activity
        // again.
        loadMonthData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Closes any open picker and clears the view model's state when the fragment is destroyed.
        datePicker?.dismiss()
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion

    companion object {

        /**
         * Returns a fresh instance that takes no arguments.
         */
        fun create(): MonthFragment {
            return MonthFragment()
        }
    }
}
