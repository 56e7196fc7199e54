/*
 * Builds a weekly customer statistics screen with three charts and a ranking list, filling them
 * with fixed counts and random series. initData drives everything: for each chart it first runs
 * the matching setup method, which styles axes, legend, marker and listener while the chart holds
 * no data. It then attaches a data set from the matching create method, refreshes, animates and,
 * after 500 ms, scrolls back to the left edge. Each chart's x positions 0 to 6 line up with the
 * seven cases of its axis formatter and with the label stored in each entry, so those three places
 * must change together.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.alnonor.frame.extend.DimensionUtils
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
import kotlinx.android.synthetic.main.fragment_statistics_customer_week.*
import java.util.Random

class WeekFragment : BaseFragment() {

    companion object {
        /**
         * Takes no arguments, so every instance starts with the same fixed content that initData
         * sets.
         */
        fun newInstance(): WeekFragment = WeekFragment()
    }

    /**
     * Built on first use, which is the adapter assignment at the end of initData, so mContext must
     * be available by then; the five empty strings give the list five rows.
     */
    private val mAdapter by lazy { RankingAdapter(mContext, mutableListOf("", "", "", "", "")) }

    private fun setupNewChart() {
        // The !! throws if the synthetic lookup finds no chart, so this must run only while the
        // fragment's view exists.
        val lineChart = this.mVChartNew!!
        lineChart.description.isEnabled = false              //不显示描述

        // With an empty no-data text, the chart shows nothing between the data = null below and
        // the data that initData attaches afterwards.
        lineChart.setNoDataText("")             //没有数据时显示的文字
        lineChart.setNoDataTextColor(DimensionUtils.getColor(mContext, R.color.color_green))           //没有数据时显示文字的颜色

        lineChart.setDrawGridBackground(false)       //chart 绘图区背景颜色
        lineChart.setDrawBorders(false)              //禁止绘制图表边框的线

        //设置Y轴
        val yRAxis = lineChart.axisRight        //获取右边的轴线
        yRAxis.isEnabled = false

        val yLAxis = lineChart.axisLeft         //获取左边的轴线
        yLAxis.isEnabled = false
        // Pins the hidden axis's lower bound at 0, the smallest value createNewChartData can
        // produce, so the range cannot start below the data.
        yLAxis.setAxisMinimum(0f)

        //设置透明度
        lineChart.alpha = 0.9f

        //设置行程的边框
        lineChart.setBorderColor(Color.rgb(213, 216, 214))

        lineChart.isHighlightPerDragEnabled = true
        //设置是否可以触摸
        lineChart.setTouchEnabled(true)

        //能否拖动
        lineChart.isDragEnabled = true
        // Zooming by factor 1 on both axes multiplies the current scale by one and leaves the view
        // unzoomed; with scaling and pinch turned off next, the user cannot change it either.
        lineChart.zoom(1f, 1f, 0f, 0f)
        lineChart.setScaleEnabled(false)//能否缩放
        lineChart.setPinchZoom(false)

        /**** 折线图例 标签 设置  */
        val legend = lineChart.legend       //获取图例
        legend.isEnabled = false            //是否绘制 图例

        // The marker takes the same green as the line built in createNewChartData.
        val mv = ChartMarkerView(mContext, DimensionUtils.getColor(mContext, R.color.color_green))
        mv.chartView = lineChart // For bounds control
        lineChart.marker = mv // Set the marker to the chart

        /** 设置数据  */
        lineChart.data = null
        // Selections go to a listener whose callbacks are empty, so only the library's own
        // highlight line and marker react to a tap.
        lineChart.setOnChartValueSelectedListener(NewValueSelectedListener())

        /**** X轴 设置   */
        val textColor = DimensionUtils.getColor(mContext, R.color.color_text_3)
        val xl = lineChart.xAxis                //获取X轴

        xl.isEnabled = true                       //设置是否启用 x 轴
        xl.setDrawAxisLine(true)
        xl.setDrawGridLines(false)
        xl.setDrawLabels(true)
        xl.position = XAxis.XAxisPosition.BOTTOM   //设置 x 轴的显示位置
        xl.enableGridDashedLine(10f, 10f, 0f)
        // Shifts the first and last labels inward so they are not clipped at the chart edges.
        xl.setAvoidFirstLastClipping(true)
        xl.setLabelRotationAngle(0f)
        xl.textColor = textColor
        xl.setTextSize(10f)
        xl.setDrawLabels(true)

        // Forcing exactly seven labels spreads them evenly from axis minimum to maximum; with data
        // x 0 to 6 they fall on 0, 1, …, 6, one per formatter case. If the range became 0 to 7,
        // the step would be 7/6, so positions 3.5 and 5.83 truncate to 3 and 5 and the seventh
        // label, at 7, would come out empty.
        xl.setLabelCount(7, true)

        xl.setGranularity(1f)
        xl.setGranularityEnabled(false)

        // Starting the axis at 0 pins the first forced label to x = 0, the first entry.
        xl.setAxisMinimum(0f)

        xl.valueFormatter = NewAxisValueFormatter()
        // Redraws with the new settings; the data itself arrives later from initData.
        lineChart.invalidate()
    }

    /**
     * Produces seven points at x 0 to 6 with y drawn uniformly from 0 to 9 (nextInt's bound is
     * exclusive), each carrying as its data object the same label the axis formatter shows at that
     * x.
     */
    private fun createNewChartData(): LineDataSet {
        val values = mutableListOf<Entry>()
        for (i: Int in 0..6) {
            val x = i.toFloat()
            // A fresh Random per point means the values differ on every call, so each initData run
            // shows a different curve.
            val value = Random().nextInt(10).toFloat()
            val date = when (i) {
                0 -> "08-03"
                1 -> "08-04"
                2 -> "08-05"
                3 -> "08-06"
                4 -> "08-07"
                5 -> "08-08"
                6 -> "08-09"
                else -> ""
            }
            values.add(Entry(x, value, date))
        }

        var set1: LineDataSet
        set1 = LineDataSet(values, "")
        val color = DimensionUtils.getColor(mContext, R.color.color_green)
        set1.setColor(color)
        set1.setCircleColor(color)
        set1.setCircleHoleRadius(2f)
        set1.setCircleRadius(3f)
        set1.setDrawCircleHole(false)
        // With circles off, single points are visible only through the highlight line and marker
        // after a tap.
        set1.setDrawCircles(false)
        // A tap draws only a vertical highlight line, dashed with dash and gap lengths of 10.
        set1.setDrawVerticalHighlightIndicator(true)
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.enableDashedHighlightLine(10f, 10f, 0f)
        set1.setLineWidth(2f)
        set1.setHighlightEnabled(true)
        set1.setHighLightColor(color)
        set1.setValueTextSize(8f)
        // The area under the line is painted with the gradient below, running from the series
        // colour at the top to transparent at the bottom.
        set1.setDrawFilled(true)
        val gradientDrawable =
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(color, DimensionUtils.getColor(mContext, R.color.transparent))
            )
        set1.fillDrawable = gradientDrawable
        set1.setDrawValues(false)
        set1.setValueTextColor(color)
        // Cubic Bezier mode smooths the line between the seven points instead of drawing straight
        // segments.
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER

        return set1
    }

    /**
     * Follows the same steps as setupNewChart, but in blue and with a visible legend for the two
     * series that initData attaches.
     */
    private fun setupFollowChart() {
        val lineChart = this.mVChartFollow!!
        lineChart.description.isEnabled = false              //不显示描述

        lineChart.setNoDataText("")             //没有数据时显示的文字
        lineChart.setNoDataTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))           //没有数据时显示文字的颜色

        lineChart.setDrawGridBackground(false)       //chart 绘图区背景颜色
        lineChart.setDrawBorders(false)              //禁止绘制图表边框的线

        //设置Y轴
        val yRAxis = lineChart.axisRight        //获取右边的轴线
        yRAxis.isEnabled = false

        val yLAxis = lineChart.axisLeft         //获取左边的轴线
        yLAxis.isEnabled = false
        yLAxis.setAxisMinimum(0f)

        //设置透明度
        lineChart.alpha = 0.9f

        //设置行程的边框
        lineChart.setBorderColor(Color.rgb(213, 216, 214))

        lineChart.isHighlightPerDragEnabled = true
        //设置是否可以触摸
        lineChart.setTouchEnabled(true)

        //能否拖动
        lineChart.isDragEnabled = true
        lineChart.zoom(1f, 1f, 0f, 0f)
        lineChart.setScaleEnabled(false)//能否缩放
        lineChart.setPinchZoom(false)

        /**** 折线图例 标签 设置  */
        lineChart.setExtraBottomOffset(24f)
        // The legend sits at the bottom centre, and the 24 of extra bottom offset set just above
        // leaves room for it under the x-axis labels.
        val legend = lineChart.legend       //获取图例
        // No custom entries are set here, so the library builds the legend entries from the two
        // data sets, both labelled with an empty string.
        legend.isEnabled = true            //是否绘制 图例
        legend.setFormSize(8f)
        legend.form = Legend.LegendForm.CIRCLE
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM          //垂直对齐
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER      //水平对齐
        legend.setFormToTextSpace(4f)
        // Puts 48 of horizontal space between the two legend items.
        legend.setXEntrySpace(48f)
        legend.setTextSize(10f)
        legend.textColor = DimensionUtils.getColor(mContext, R.color.color_text_1)

        // Built without a colour argument, unlike the New chart's green marker.
        val mv = ChartMarkerView(mContext)
        mv.chartView = lineChart // For bounds control
        lineChart.marker = mv // Set the marker to the chart

        /** 设置数据  */
        lineChart.data = null
        lineChart.setOnChartValueSelectedListener(FollowValueSelectedListener())

        /**** X轴 设置   */
        val textColor = DimensionUtils.getColor(mContext, R.color.color_text_3)
        val xl = lineChart.xAxis                //获取X轴

        xl.isEnabled = true                       //设置是否启用 x 轴
        xl.setDrawAxisLine(true)
        xl.setDrawGridLines(false)
        xl.setDrawLabels(true)
        xl.position = XAxis.XAxisPosition.BOTTOM   //设置 x 轴的显示位置
        xl.enableGridDashedLine(10f, 10f, 0f)
        xl.setAvoidFirstLastClipping(true)
        xl.setLabelRotationAngle(0f)
        xl.textColor = textColor
        xl.setTextSize(10f)
        xl.setDrawLabels(true)

        // Same forced seven-label layout as the New chart, so the formatter's cases 0 to 6 line up
        // with the entries.
        xl.setLabelCount(7, true)

        xl.setGranularity(1f)
        xl.setGranularityEnabled(false)

        xl.setAxisMinimum(0f)

        xl.valueFormatter = FollowAxisValueFormatter()
        lineChart.invalidate()
    }

    /**
     * Builds the blue, filled series with y from 0 to 99, ten times the New chart's range.
     */
    private fun createFollowChartData(): LineDataSet {
        val values = mutableListOf<Entry>()
        for (i: Int in 0..6) {
            val x = i.toFloat()
            val value = Random().nextInt(100).toFloat()
            val date = when (i) {
                0 -> "08-03"
                1 -> "08-04"
                2 -> "08-05"
                3 -> "08-06"
                4 -> "08-07"
                5 -> "08-08"
                6 -> "08-09"
                else -> ""
            }
            values.add(Entry(x, value, date))
        }

        var set1: LineDataSet
        set1 = LineDataSet(values, "")
        val color = DimensionUtils.getColor(mContext, R.color.color_blue)
        set1.setColor(color)
        set1.setCircleColor(color)
        set1.setCircleHoleRadius(2f)
        set1.setCircleRadius(3f)
        set1.setDrawCircleHole(false)
        set1.setDrawCircles(false)
        set1.setDrawVerticalHighlightIndicator(true)
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.enableDashedHighlightLine(10f, 10f, 0f)
        set1.setLineWidth(2f)
        set1.setHighlightEnabled(true)
        set1.setHighLightColor(color)
        set1.setValueTextSize(8f)
        set1.setDrawFilled(true)
        val gradientDrawable =
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(color, DimensionUtils.getColor(mContext, R.color.transparent))
            )
        set1.fillDrawable = gradientDrawable
        set1.setDrawValues(false)
        set1.setValueTextColor(color)
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER

        return set1
    }

    /**
     * Builds the orange series on the same x positions 0 to 6; initData passes it second, so it is
     * drawn over the blue one.
     */
    private fun createFollowSecondData(): LineDataSet {
        val values = mutableListOf<Entry>()
        for (i: Int in 0..6) {
            val x = i.toFloat()
            val value = Random().nextInt(100).toFloat()
            val date = when (i) {
                0 -> "08-03"
                1 -> "08-04"
                2 -> "08-05"
                3 -> "08-06"
                4 -> "08-07"
                5 -> "08-08"
                6 -> "08-09"
                else -> ""
            }
            values.add(Entry(x, value, date))
        }

        var set1: LineDataSet
        set1 = LineDataSet(values, "")
        val color = DimensionUtils.getColor(mContext, R.color.color_orange)
        set1.setColor(color)
        set1.setCircleColor(color)
        set1.setCircleHoleRadius(2f)
        set1.setCircleRadius(3f)
        set1.setDrawCircleHole(false)
        set1.setDrawCircles(false)
        set1.setDrawVerticalHighlightIndicator(true)
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.enableDashedHighlightLine(10f, 10f, 0f)
        set1.setLineWidth(2f)
        set1.setHighlightEnabled(true)
        set1.setHighLightColor(color)
        set1.setValueTextSize(8f)
        // Left unfilled, so only the blue series has a shaded area and this one shows as a line.
        set1.setDrawFilled(false)
        val gradientDrawable =
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(color, DimensionUtils.getColor(mContext, R.color.transparent))
            )
        set1.fillDrawable = gradientDrawable
        set1.setDrawValues(false)
        set1.setValueTextColor(color)
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER

        return set1
    }

    /**
     * Styles the stacked bar chart; like the line charts it runs before any data is attached, and
     * its custom legend replaces the one the library would build from the data set.
     */
    private fun setupDealChart() {
        val barChart = this.mVChartDeal!!
        barChart.description.isEnabled = false              //不显示描述

        barChart.setNoDataText("")             //没有数据时显示的文字
        barChart.setNoDataTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))           //没有数据时显示文字的颜色

        barChart.setDrawGridBackground(false)       //chart 绘图区背景颜色
        barChart.setDrawBorders(false)              //禁止绘制图表边框的线
        barChart.setDrawBarShadow(false)
        barChart.setDrawValueAboveBar(false)
        // With full-bar highlighting off, a tap highlights the single stack segment under the
        // finger rather than the whole bar.
        barChart.setHighlightFullBarEnabled(false)

        //设置Y轴
        val yRAxis = barChart.axisRight        //获取右边的轴线
        yRAxis.isEnabled = false

        val yLAxis = barChart.axisLeft         //获取左边的轴线
        yLAxis.isEnabled = false
        yLAxis.setAxisMinimum(0f)

        //设置透明度
        barChart.alpha = 0.9f

        //设置行程的边框
        barChart.setBorderColor(Color.rgb(213, 216, 214))

        barChart.isHighlightPerDragEnabled = true
        //设置是否可以触摸
        barChart.setTouchEnabled(true)

        //能否拖动
        barChart.isDragEnabled = true
        barChart.zoom(1f, 1f, 0f, 0f)
        barChart.setScaleEnabled(false)//能否缩放
        barChart.setPinchZoom(false)

        // Leaves 24 of extra space under the x labels for the bottom legend.
        barChart.extraBottomOffset = 24f

        barChart.setData(null)
        // Fit-bars pads the x range by half a bar width at each end; initData sets it again after
        // changing the bar width, since the padding is computed from that width.
        barChart.setFitBars(true)

        val mv = ChartMarkerView(mContext)
        mv.chartView = barChart // For bounds control
        barChart.marker = mv // Set the marker to the chart

        barChart.setOnChartValueSelectedListener(DealValueSelectedListener())

        /**** 折线图例 标签 设置  */
        val legend = barChart.legend       //获取图例
        legend.isEnabled = true            //是否绘制 图例
        legend.setFormSize(8f)
        legend.form = Legend.LegendForm.CIRCLE
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM          //垂直对齐
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER      //水平对齐
        legend.setFormToTextSpace(4f)
        legend.setXEntrySpace(48f)
        legend.setTextSize(10f)
        legend.textColor = DimensionUtils.getColor(mContext, R.color.color_text_1)

        // Each legend entry is a circle of size 8 with an empty label; the line width of 0 and the
        // null dash effect apply only to line forms.
        val value1 = LegendEntry(
            "",
            Legend.LegendForm.CIRCLE,
            8f,
            0f,
            null,
            DimensionUtils.getColor(mContext, R.color.color_orange)
        )
        val value2 = LegendEntry(
            "",
            Legend.LegendForm.CIRCLE,
            8f,
            0f,
            null,
            DimensionUtils.getColor(mContext, R.color.color_blue)
        )

        // setCustom fixes the legend to these two entries, orange then blue, so it no longer
        // follows the data set; the bars stack blue first and orange second, so a colour change in
        // createDealBarData must be mirrored here.
        legend.setCustom(mutableListOf(value1, value2))

        /**** X轴 设置   */
        val textColor = DimensionUtils.getColor(mContext, R.color.color_text_3)
        val xl = barChart.xAxis                //获取X轴

        xl.isEnabled = true                       //设置是否启用 x 轴
        xl.setDrawAxisLine(true)
        xl.setDrawGridLines(false)
        xl.setDrawLabels(true)
        xl.position = XAxis.XAxisPosition.BOTTOM   //设置 x 轴的显示位置

        xl.textColor = textColor
        xl.setTextSize(10f)
        xl.setDrawLabels(true)

        // No label count, granularity or axis minimum is set, unlike the line charts, so the
        // library picks the label positions and the formatter truncates each one to choose a
        // label.
        xl.valueFormatter = DealAxisValueFormatter()
        barChart.invalidate()
    }

    /**
     * Builds seven stacked bars at x 0 to 6, each with two random values from 0 to 99, so a bar's
     * height ranges from 0 to 198.
     */
    private fun createDealBarData(): BarDataSet {
        val yVals1 = mutableListOf<BarEntry>()
        for (i: Int in 0..6) {
            val x = i.toFloat()
            val value = Random().nextInt(100).toFloat()
            val value1 = Random().nextInt(100).toFloat()
            val date = when (i) {
                0 -> "08-03"
                1 -> "08-04"
                2 -> "08-05"
                3 -> "08-06"
                4 -> "08-07"
                5 -> "08-08"
                6 -> "08-09"
                else -> ""
            }
            // The first value of the pair forms the bottom segment, the second sits on top; for
            // values 40 and 25 the bar reaches 65 with the boundary at 40.
            yVals1.add(BarEntry(x, floatArrayOf(value, value1), date))
        }

        val set1 = BarDataSet(yVals1, "")
        val color = DimensionUtils.getColor(mContext, R.color.color_blue)

        // Colours are assigned to stack positions in order, blue for the first value and orange
        // for the second, so the array needs one colour per value in each entry.
        set1.setColors(*intArrayOf(DimensionUtils.getColor(mContext, R.color.color_blue), DimensionUtils.getColor(mContext, R.color.color_orange)))
        set1.setStackLabels(arrayOf("", ""))
        set1.setHighlightEnabled(true)
        // The blue in color is used only for the highlight and for the value text, which is not
        // drawn.
        set1.setHighLightColor(color)
        set1.setValueTextSize(8f)
        set1.setDrawValues(false)
        set1.setValueTextColor(color)
        return set1
    }

    /**
     * Names the layout whose views the synthetic import exposes; initData reaches all of them
     * directly through those accessors.
     */
    override fun getLayoutId(): Int = R.layout.fragment_statistics_customer_week

    override fun initView() {


    }

    /**
     * Fills the screen with hard-coded totals, differences and random chart data; it needs the
     * fragment's view to exist, since every view is reached through synthetic accessors.
     */
    override fun initData() {

        mTvDepartment.text = ""

        mTvDate.text = ""
        // Each block pairs an arrow with a text colour: the green up arrow goes with green text
        // and the red down arrow with red text, so change them together.
        mTvNew.text = "10"
        mIvNewDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvNewDifference.text = "2"
        mTvNewDifference.setTextColor(DimensionUtils.getColor(mContext, R.color.color_green))
        // Setup runs before data is attached, and clear() drops any earlier data and highlight, so
        // a second initData call starts from an empty chart.
        setupNewChart()
        mVChartNew.clear()
        mVChartNew.data = LineData(this.createNewChartData())
        // notifyDataSetChanged makes the chart recompute its axis ranges from the new data before
        // the redraw is posted.
        mVChartNew.notifyDataSetChanged()
        mVChartNew.postInvalidate()
        // After 500 ms the view is moved back to x = 0; the view check skips the move if the
        // fragment's view was destroyed in the meantime, when the synthetic accessor would no
        // longer find the chart.
        mVChartNew.postDelayed({
            if (view != null) mVChartNew.moveViewTo(0f, 0f, YAxis.AxisDependency.LEFT)
        }, 500)
        // Draws the line in from left to right over 500 ms, the same span as the delayed move.
        mVChartNew.animateX(500)

        mTvFollow.text = "192"
        mIvFollowDifference.setImageResource(R.drawable.ic_arrow_red_down)
        mTvFollowDifference.text = "31"
        mTvFollowDifference.setTextColor(DimensionUtils.getColor(mContext, R.color.color_red))
        setupFollowChart()
        mVChartFollow.clear()
        // Both data sets go into one LineData, and the automatically built legend shows one item
        // per set.
        mVChartFollow.data = LineData(this.createFollowChartData(), createFollowSecondData())
        mVChartFollow.notifyDataSetChanged()
        mVChartFollow.postInvalidate()
        mVChartFollow.postDelayed({
            if (view != null) mVChartFollow.moveViewTo(0f, 0f, YAxis.AxisDependency.LEFT)
        }, 500)
        mVChartFollow.animateX(500)

        mTvDeal.text = "614"
        mIvDealDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvDealDifference.text = "152"
        mTvDealDifference.setTextColor(DimensionUtils.getColor(mContext, R.color.color_green))
        setupDealChart()
        mVChartDeal.clear()
        val data = BarData(this.createDealBarData())
        mVChartDeal.data = data
        // A bar width of 0.3 on a spacing of 1 leaves a gap of 0.7 between bars; setFitBars then
        // pads the x range to −0.15 to 6.15 once notifyDataSetChanged recomputes it.
        data.setBarWidth(0.3f)
        mVChartDeal.setFitBars(true)
        mVChartDeal.notifyDataSetChanged()
        mVChartDeal.postInvalidate()
        // Same delayed, guarded move as the other charts; this chart gets no entry animation.
        mVChartDeal.postDelayed({
            if (view != null) mVChartDeal.moveViewTo(0f, 0f, YAxis.AxisDependency.LEFT)
        }, 500)

        mTvFunnelFollow.text = ""
        mTvFunnelOrderRate.text = ""
        mTvFunnelOrder.text = ""
        mTvFunnelDealRate.text = ""
        mTvFunnelDeal.text = ""

        // only the first item gets a top offset
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object :
            DividerItemDecoration.DividerRectProvider {
            // Called with each item's position; the returned Rect holds left, top, right and
            // bottom offsets, and only the top ever varies, set to dp2px of 16 for position 0.
            override fun getRect(position: Int): Rect {
                return Rect(
                    0,
                    DimensionUtils.dp2px(
                        mContext,
                        if (position == 0) 16f else 0f
                    ), 0, 0
                )
            }
        })).setNestedScrollingDisabled().adapter = mAdapter

    }

    /**
     * Only delegates to the base class; any delayed chart move from initData that still runs
     * afterwards relies on its own view check.
     */
    override fun onDestroyView() {

        super.onDestroyView()
    }

}
