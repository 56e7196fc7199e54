/*
 * Shows one month of customer statistics as three blocks for new customers, follow-ups and deals,
 * followed by funnel texts and a ranking list. Each block has a total, a coloured difference arrow
 * and a chart. initData drives everything: for each chart it first calls the matching setup
 * method, which sets axes, legend, marker and listener, then clears the chart and attaches data
 * built from seven random points at x = 0 to 6. It then refreshes the chart and posts a delayed
 * scroll back to the origin. Each setup method empties its chart with setData(null), so setup must
 * run before the data is attached and never after.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.adapter.statistics.customer.RankingAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.widget.ChartMarkerView
import kotlinx.android.synthetic.main.fragment_statistics_customer_month.*
import java.util.Random

class MonthFragment : BaseFragment() {


    /**
     * Created on first access, which happens in the ranking list setup at the end of initData, so
     * mContext is first read there rather than at construction. It holds a list of five items.
     */
    private val mAdapter by lazy {
        RankingAdapter(mContext, listOf("", "", "", "", ""))
    }

    /**
     * Layout whose views are reached below through synthetic properties such as mVChartNew and
     * mLvDisplay.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_customer_month
    }

    override fun initView() {

    }

    /**
     * Fills the screen with fixed sample figures and values from Random, so every call draws
     * different curves and bars.
     */
    override fun initData() {
        //部门
        mTvDepartment.text = ""
        //日期
        mTvDate.text = ""

        //新增客户
        mTvNew.text = "10"
        // A rise pairs the green up arrow with green difference text.
        mIvNewDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvNewDifference.text = "2"
        mTvNewDifference.setTextColor(getColor(mContext, R.color.color_green))

        setupNewChart()
        // Clearing drops any earlier data and highlight. notifyDataSetChanged then recomputes the
        // axis ranges from the new set, and postInvalidate queues a redraw.
        mVChartNew.clear()
        mVChartNew.setData(LineData(createNewDataSet()))
        mVChartNew.notifyDataSetChanged()
        mVChartNew.postInvalidate()
        // After 500 ms the viewport is moved back to x = 0, y = 0. The view check skips this when
        // the fragment's view was destroyed in the meantime, because the synthetic lookup of the
        // chart would then find nothing.
        mVChartNew.postDelayed({
            if (view != null) mVChartNew.moveViewTo(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)
        // Draws the line in from left to right over 500 ms, the same span as the delayed move.
        mVChartNew.animateX(500)

        //跟进
        mTvFollow.text = "192"
        // A fall uses the red down arrow with red text, the mirror of the green pairing above.
        mIvFollowDifference.setImageResource(R.drawable.ic_arrow_red_down)
        mTvFollowDifference.text = "31"
        mTvFollowDifference.setTextColor(getColor(mContext, R.color.color_red))

        setupFollowChart()
        mVChartFollow.clear()
        // Two data sets share this chart: the filled blue follow line and the unfilled orange
        // baseline. Both sit at x = 0 to 6, so their points line up vertically.
        mVChartFollow.setData(LineData(createFollowDataSet(), createBaselineDataSet()))
        mVChartFollow.notifyDataSetChanged()
        mVChartFollow.postInvalidate()
        mVChartFollow.postDelayed({
            if (view != null) mVChartFollow.moveViewTo(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)
        mVChartFollow.animateX(500)

        //成交
        mTvDeal.text = "614"
        mIvDealDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvDealDifference.text = "152"
        mTvDealDifference.setTextColor(getColor(mContext, R.color.color_green))

        setupDealChart()
        mVChartDeal.clear()
        // Bar width is in x-axis units. With bars one unit apart at x = 0 to 6, a width of 0.3
        // leaves 0.7 of each slot as gap.
        val data = BarData(createDealBarData())
        mVChartDeal.setData(data)
        data.setBarWidth(0.3f)
        // Fit-bars widens the x range by half a bar width at each end, here 0.15, so the bars at 0
        // and 6 are not cut off at the chart edges.
        mVChartDeal.setFitBars(true)
        mVChartDeal.notifyDataSetChanged()
        mVChartDeal.postInvalidate()
        // Unlike the two line charts, this one gets no animateX, so the bars appear at full height
        // at once.
        mVChartDeal.postDelayed({
            if (view != null) mVChartDeal.moveViewTo(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)

        //漏斗数据
        mTvFunnelFollow.text = ""
        mTvFunnelOrderRate.text = ""
        mTvFunnelOrder.text = ""
        mTvFunnelDealRate.text = ""
        mTvFunnelDeal.text = ""

        //排行
        mLvDisplay.apply {
            // The divider provider gives the first row a top inset of 16 dp and every later row an
            // inset of 0. Extra space therefore appears only above the list, not between rows.
            initLinearLayoutManager(
                    decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                        override fun getRect(position: Int): Rect {
                            val top = if (position == 0) dp2px(mContext, 16f) else dp2px(mContext, 0f)
                            return Rect(0, top, 0, 0)
                        }
                    })
            ).setNestedScrollingDisabled().adapter = mAdapter
        }
    }

    /**
     * Prepares the new-customer chart before data exists. It hides the description, borders,
     * legend and both y axes, and allows dragging and highlighting but no scaling. It installs a
     * green marker and NewSelectionListener, and setData(null) shows the no-data text until
     * initData attaches the data set.
     */
    private fun setupNewChart() {
        //初始化ChartView
        mVChartNew.description.setEnabled(false)
        mVChartNew.setNoDataText("")
        mVChartNew.setNoDataTextColor(getColor(mContext, R.color.color_green))
        mVChartNew.setDrawGridBackground(false)
        mVChartNew.setDrawBorders(false)
        mVChartNew.axisRight.setEnabled(false)
        mVChartNew.axisLeft.setEnabled(false)
        // The y axis is hidden, but its minimum still pins the bottom of the value range at 0. The
        // fill therefore starts from zero rather than from the lowest point.
        mVChartNew.axisLeft.setAxisMinimum(0f)
        mVChartNew.setAlpha(0.9f)
        mVChartNew.setBorderColor(Color.rgb(213, 216, 214))
        mVChartNew.setHighlightPerDragEnabled(true)
        mVChartNew.setTouchEnabled(true)
        mVChartNew.setDragEnabled(true)
        // Zoom factors of 1 and 1 leave the scale unchanged, and scaling is disabled next, so the
        // seven points span the full width.
        mVChartNew.zoom(1f, 1f, 0f, 0f)
        mVChartNew.setScaleEnabled(false)
        mVChartNew.setPinchZoom(false)
        mVChartNew.legend.setEnabled(false)
        //设置标记视图
        val marker = ChartMarkerView(mContext, getColor(mContext, R.color.color_green))
        marker.setChartView(mVChartNew)
        mVChartNew.marker = marker
        //设置数据
        mVChartNew.setData(null)
        //点击事件监听
        mVChartNew.setOnChartValueSelectedListener(NewSelectionListener())
        //设置X轴
        val color = getColor(mContext, R.color.color_text_3)
        mVChartNew.xAxis.apply {
            this.setEnabled(true)
            this.setDrawAxisLine(true)
            this.setDrawGridLines(false)
            this.setDrawLabels(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.enableGridDashedLine(10f, 10f, 0f)
            this.setAvoidFirstLastClipping(true)
            this.setLabelRotationAngle(0f)
            this.setTextColor(color)
            this.setTextSize(10f)
            this.setDrawLabels(true)
            // A forced count of 7, with axis minimum 0 and a data maximum of 6, puts one label at
            // each whole x from 0 to 6, matching the seven formatter branches. Granularity 1 is
            // set but disabled, so the forced count alone decides the spacing.
            this.setLabelCount(7, true)
            this.setGranularity(1f)
            this.setGranularityEnabled(false)
            this.setAxisMinimum(0f)
            this.setValueFormatter(NewAxisFormatter())
        }
        //刷新视图
        mVChartNew.invalidate()
    }

    /**
     * Builds seven points at x = 0 to 6 with random whole values from 0 to 9 via nextInt(10). Each
     * point carries a per-index tag as its data object, and the set is styled as a smooth green
     * curve.
     */
    private fun createNewDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (index in 0..6) {
            val value = Random().nextInt(10).toFloat() //数据
            entries.add(Entry(index.toFloat(), value, when (index) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                5 -> ""
                6 -> ""
                else -> ""
            }))
        }
        return LineDataSet(entries, "").apply {
            val color = getColor(mContext, R.color.color_green)
            this.setColor(color)
            this.setCircleColor(color)
            this.setCircleHoleRadius(2.0f)
            this.setCircleRadius(3.0f)
            this.setDrawCircleHole(false)
            this.setDrawCircles(false)
            // Highlighting a point draws only a vertical line in the line colour, dashed as
            // 10-unit dashes with 10-unit gaps.
            this.setDrawVerticalHighlightIndicator(true)
            this.setDrawHorizontalHighlightIndicator(false)
            this.enableDashedHighlightLine(10f, 10f, 0f)
            this.setLineWidth(2f)
            this.setHighlightEnabled(true)
            this.setHighLightColor(color)
            this.setValueTextSize(8f)
            this.setDrawFilled(true)
            // The fill fades from the line colour at the top to transparent at the bottom, giving
            // a vertical gradient under the curve.
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            color,
                            getColor(mContext, R.color.transparent)
                    )))
            this.setDrawValues(false)
            this.setValueTextColor(color)
            // Cubic Bézier mode draws a smooth curve through the points instead of straight
            // segments.
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }

    }

    /**
     * Same base setup as the new-customer chart, except that a legend is shown below the plot, the
     * marker is built without a colour argument, and FollowSelectionListener receives taps.
     */
    private fun setupFollowChart() {
        //初始化ChartView
        mVChartFollow.description.setEnabled(false)
        mVChartFollow.setNoDataText("")
        mVChartFollow.setNoDataTextColor(getColor(mContext, R.color.color_blue))
        mVChartFollow.setDrawGridBackground(false)
        mVChartFollow.setDrawBorders(false)
        mVChartFollow.axisRight.setEnabled(false)
        mVChartFollow.axisLeft.setEnabled(false)
        mVChartFollow.axisLeft.setAxisMinimum(0f)
        mVChartFollow.setAlpha(0.9f)
        mVChartFollow.setBorderColor(Color.rgb(213, 216, 214))
        mVChartFollow.setHighlightPerDragEnabled(true)
        mVChartFollow.setTouchEnabled(true)
        mVChartFollow.setDragEnabled(true)
        mVChartFollow.zoom(1f, 1f, 0f, 0f)
        mVChartFollow.setScaleEnabled(false)
        mVChartFollow.setPinchZoom(false)
        // Adds 24 units of extra space at the bottom so the bottom-centred legend does not overlap
        // the x-axis labels.
        mVChartFollow.setExtraBottomOffset(24f)
        //设置图例
        mVChartFollow.legend.apply {
            this.setEnabled(true)
            this.setFormSize(8f)
            this.setForm(Legend.LegendForm.CIRCLE)
            this.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            this.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            this.setFormToTextSpace(4f)
            this.setXEntrySpace(48f)
            this.setTextSize(10f)
            this.setTextColor(getColor(mContext, R.color.color_text_1))
        }
        //设置标记视图
        val marker = ChartMarkerView(mContext)
        marker.setChartView(mVChartFollow)
        mVChartFollow.marker = marker
        //设置数据
        mVChartFollow.setData(null)
        //点击事件监听
        mVChartFollow.setOnChartValueSelectedListener(FollowSelectionListener())
        //设置X轴
        val color = getColor(mContext, R.color.color_text_3)
        mVChartFollow.xAxis.apply {
            this.setEnabled(true)
            this.setDrawAxisLine(true)
            this.setDrawGridLines(false)
            this.setDrawLabels(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.enableGridDashedLine(10f, 10f, 0f)
            this.setAvoidFirstLastClipping(true)
            this.setLabelRotationAngle(0f)
            this.setTextColor(color)
            this.setTextSize(10f)
            this.setDrawLabels(true)
            // Same forced seven labels at x = 0 to 6 as the new-customer chart, each named by
            // FollowAxisFormatter.
            this.setLabelCount(7, true)
            this.setGranularity(1f)
            this.setGranularityEnabled(false)
            this.setAxisMinimum(0f)
            this.setValueFormatter(FollowAxisFormatter())
        }
        //刷新视图
        mVChartFollow.invalidate()
    }

    /**
     * Same shape as the new-customer series but in blue, with random values from 0 to 99, so this
     * chart's range is about ten times larger.
     */
    private fun createFollowDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (index in 0..6) {
            val value = Random().nextInt(100).toFloat() //数据
            entries.add(Entry(index.toFloat(), value, when (index) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                5 -> ""
                6 -> ""
                else -> ""
            }))
        }
        return LineDataSet(entries, "").apply {
            val color = getColor(mContext, R.color.color_blue)
            this.setColor(color)
            this.setCircleColor(color)
            this.setCircleHoleRadius(2.0f)
            this.setCircleRadius(3.0f)
            this.setDrawCircleHole(false)
            this.setDrawCircles(false)
            this.setDrawVerticalHighlightIndicator(true)
            this.setDrawHorizontalHighlightIndicator(false)
            this.enableDashedHighlightLine(10f, 10f, 0f)
            this.setLineWidth(2f)
            this.setHighlightEnabled(true)
            this.setHighLightColor(color)
            this.setValueTextSize(8f)
            this.setDrawFilled(true)
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            color,
                            getColor(mContext, R.color.transparent)
                    )))
            this.setDrawValues(false)
            this.setValueTextColor(color)
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }
    }

    /**
     * Second series on the follow chart, also random from 0 to 99 at x = 0 to 6. It is orange with
     * filling switched off, so it shows as a bare line over the blue fill.
     */
    private fun createBaselineDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (index in 0..6) {
            val value = Random().nextInt(100).toFloat() //数据
            entries.add(Entry(index.toFloat(), value, when (index) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                5 -> ""
                6 -> ""
                else -> ""
            }))
        }
        return LineDataSet(entries, "").apply {
            val color = getColor(mContext, R.color.color_orange)
            this.setColor(color)
            this.setCircleColor(color)
            this.setCircleHoleRadius(2.0f)
            this.setCircleRadius(3.0f)
            this.setDrawCircleHole(false)
            this.setDrawCircles(false)
            this.setDrawVerticalHighlightIndicator(true)
            this.setDrawHorizontalHighlightIndicator(false)
            this.enableDashedHighlightLine(10f, 10f, 0f)
            this.setLineWidth(2f)
            this.setHighlightEnabled(true)
            this.setHighLightColor(color)
            this.setValueTextSize(8f)
            this.setDrawFilled(false)
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            color,
                            getColor(mContext, R.color.transparent)
                    )))
            this.setDrawValues(false)
            this.setValueTextColor(color)
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }
    }

    /**
     * Prepares the stacked bar chart with no bar shadow. It uses the same hidden y axes, fixed
     * scale and extra bottom space as the follow chart, and BarSelectionListener receives taps.
     */
    private fun setupDealChart() {
        //初始化ChartView
        mVChartDeal.description.setEnabled(false)
        mVChartDeal.setNoDataText("")
        mVChartDeal.setNoDataTextColor(getColor(mContext, R.color.color_blue))
        mVChartDeal.setDrawGridBackground(false)
        mVChartDeal.setDrawBorders(false)
        mVChartDeal.setDrawBarShadow(false)
        mVChartDeal.setDrawValueAboveBar(false)
        // With full-bar highlighting off, a tap selects only the single stack segment under it
        // rather than the whole bar.
        mVChartDeal.setHighlightFullBarEnabled(false)
        mVChartDeal.axisRight.setEnabled(false)
        mVChartDeal.axisLeft.setEnabled(false)
        mVChartDeal.axisLeft.setAxisMinimum(0f)
        mVChartDeal.setAlpha(0.9f)
        mVChartDeal.setBorderColor(Color.rgb(213, 216, 214))
        mVChartDeal.setHighlightPerDragEnabled(true)
        mVChartDeal.setTouchEnabled(true)
        mVChartDeal.setDragEnabled(true)
        mVChartDeal.zoom(1f, 1f, 0f, 0f)
        mVChartDeal.setScaleEnabled(false)
        mVChartDeal.setPinchZoom(false)
        mVChartDeal.setExtraBottomOffset(24f)
        //设置数据
        mVChartDeal.setData(null)
        mVChartDeal.setFitBars(true)
        //设置标记视图
        val marker = ChartMarkerView(mContext)
        marker.setChartView(mVChartDeal)
        mVChartDeal.marker = marker
        //点击事件监听
        mVChartDeal.setOnChartValueSelectedListener(BarSelectionListener())
        //设置图例
        mVChartDeal.legend.apply {
            this.setEnabled(true)
            this.setFormSize(8f)
            this.setForm(Legend.LegendForm.CIRCLE)
            this.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            this.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            this.setFormToTextSpace(4f)
            this.setXEntrySpace(48f)
            this.setTextSize(10f)
            this.setTextColor(getColor(mContext, R.color.color_text_1))
            // setCustom replaces the legend built from the data set with two fixed circle entries,
            // orange then blue. Each entry has form size 8, line width 0 and no dash effect.
            this.setCustom(listOf(
                    LegendEntry("", Legend.LegendForm.CIRCLE, 8f, 0f, null, getColor(mContext, R.color.color_orange)),
                    LegendEntry("", Legend.LegendForm.CIRCLE, 8f, 0f, null, getColor(mContext, R.color.color_blue))
            ))
        }
        //设置X轴
        val color = getColor(mContext, R.color.color_text_3)
        // Unlike the line charts, no label count, granularity or minimum is set here. The chart
        // picks the label positions itself before BarAxisFormatter names them.
        mVChartDeal.xAxis.apply {
            this.setEnabled(true)
            this.setDrawAxisLine(true)
            this.setDrawGridLines(false)
            this.setDrawLabels(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.setTextColor(color)
            this.setTextSize(10f)
            this.setDrawLabels(true)
            this.setValueFormatter(BarAxisFormatter())
        }
        //刷新视图
        mVChartDeal.invalidate()
    }

    /**
     * Each of the seven entries holds two random values from 0 to 99 as a float array, which makes
     * a stacked bar. For example, values 40 and 25 draw a bar of height 65 split into two
     * segments.
     */
    private fun createDealBarData(): BarDataSet {
        val entries = ArrayList<BarEntry>()
        for (index in 0..6) {
            val value = floatArrayOf(Random().nextInt(100).toFloat(), Random().nextInt(100).toFloat()) //数据
            entries.add(BarEntry(index.toFloat(), value, when (index) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                5 -> ""
                6 -> ""
                else -> ""
            }))
        }
        return BarDataSet(entries, "").apply {
            val color = getColor(mContext, R.color.color_blue)
            // Colours are applied per stack position: the first value of every entry is blue and
            // the second is orange.
            this.setColors(
                    *intArrayOf(
                            getColor(mContext, R.color.color_blue),
                            getColor(mContext, R.color.color_orange)
                    )
            )
            // Sets one stack label per value in each entry, in the same order as the colours.
            this.setStackLabels(arrayOf("", ""))
            this.setHighlightEnabled(true)
            this.setHighLightColor(color)
            this.setValueTextSize(8f)
            this.setDrawValues(false)
            this.setValueTextColor(color)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Returns a new fragment with no arguments. initData needs none, because all of its
         * figures are hard-coded or random.
         */
        fun newInstance(): MonthFragment {
            val fragment = MonthFragment()

            return fragment
        }
    }
}
