/*
 * Fills a one-day customer statistics screen with three summary counts, each with a difference
 * value and arrow, plus two MPAndroidChart line charts, one stacked bar chart, the funnel text
 * fields and a ranking list. initData drives it all: for each chart it calls the matching setup
 * method, then clears the chart, assigns data from a create method, notifies the chart and
 * schedules a repaint and a delayed scroll back to the origin. All three charts share one
 * seven-slot x axis where index 0..6 maps to labels 0:00 through 24:00 in four-hour steps. Both
 * the axis formatters and each entry's data payload carry that same index-to-label mapping. Views
 * are reached through Kotlin synthetic imports of the layout, so initData must run only after that
 * layout has been inflated.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.alnonor.frame.extend.DimensionUtils
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.adapter.statistics.customer.RankingAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.widget.ChartMarkerView
import kotlinx.android.synthetic.main.fragment_statistics_customer_day.*
import java.util.ArrayList
import java.util.Random

class DayFragment : BaseFragment() {

    companion object {
        
        /**
         * Returns a fresh fragment with no arguments attached; all content is produced inside
         * initData.
         */
        fun newInstance(): DayFragment {
            return DayFragment()
        }
        
    }

    /**
     * Built lazily, so mContext is read on first access, which is the setAdapter call in initData,
     * not at construction. The list passed in holds five empty strings.
     */
    private val mAdapter by lazy { RankingAdapter(mContext, listOf("", "", "", "", "")) }

    /**
     * The synthetic view references imported at the top resolve against this layout, so the layout
     * and that import must stay in step.
     */
    override fun getLayoutId(): Int = R.layout.fragment_statistics_customer_day

    override fun initView() {

    }

    /**
     * Runs the three chart sections in the same order each time (setup, clear, data, notify,
     * redraw, delayed scroll), then clears the funnel fields and wires the ranking list.
     */
    override fun initData() {
        mTvDepartment.text = ""
        mTvDate.text = ""

        // 新增用户
        mTvNew.text = "${10}"
        // The arrow is picked by comparing the count with zero; with 10 the up arrow is chosen.
        mIvNewDifference.setImageResource(
            if (10 > 0)
                R.drawable.ic_arrow_green_up
            else R.drawable.ic_arrow_green_down
        )
        mTvNewDifference.text = "2"
        mTvNewDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (10 > 0)
                    R.color.color_green
                else R.color.color_green
            )
        )

        // Setup must come before the data is assigned, because setupNewChart calls setData(null);
        // swapping the order would wipe out the data set just below.
        setupNewChart()
        // clear() drops any earlier data and highlight, so running initData again replaces the
        // series instead of keeping the old one.
        mVChartNew.clear()
        mVChartNew.data = LineData(createNewDataSet())
        // notifyDataSetChanged makes the chart recompute its axis ranges from the new entries;
        // moveViewTo and animateX below depend on those ranges.
        mVChartNew.notifyDataSetChanged()

        mVChartNew.postInvalidate()
        // The 500 ms delay matches the animation length. The view null check skips the scroll if
        // the fragment's view has been destroyed before the callback fires. moveViewTo(0, 0, LEFT)
        // puts x = 0 at the left edge.
        mVChartNew.postDelayed(
            {
                if (view != null) mVChartNew.moveViewTo(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        // Reveals the line from left to right over 500 ms.
        mVChartNew.animateX(500)

        // 跟进变化
        mTvFollow.text = "192" + ""
        // Unlike the other two sections, the follow arrow is always the red down icon and the text
        // is tinted red.
        mIvFollowDifference.setImageResource(R.drawable.ic_arrow_red_down)
        mTvFollowDifference.text = "31"
        mTvFollowDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (192 > 0)
                    R.color.color_red
                else R.color.color_red
            )
        )

        setupFollowChart()
        mVChartFollow.clear()
        // Both series sit in one LineData so they share axes and the legend: the blue filled
        // series comes first and the orange compare series is drawn over it.
        mVChartFollow.data = LineData(createFollowDataSet(), createFollowCompareDataSet())
        mVChartFollow.notifyDataSetChanged()

        mVChartFollow.postInvalidate()
        mVChartFollow.postDelayed(
            {
                if (view != null) mVChartFollow.moveViewTo(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        mVChartFollow.animateX(500)

        // 成交变化
        mTvDeal.text = "614" + ""
        mIvDealDifference.setImageResource(
            if (614 > 0)
                R.drawable.ic_arrow_green_up
            else R.drawable.ic_arrow_green_down
        )
        mTvDealDifference.text = "152"
        mTvDealDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (614 > 0)
                    R.color.color_green
                else R.color.color_green
            )
        )

        setupDealChart()
        mVChartDeal.clear()

        // A BarData holding a single stacked set; each x slot shows one bar split into two
        // segments.
        val barData = BarData(createDealBarData())
        mVChartDeal.data = barData
        // Width is in x-axis units; since entries are spaced 1 apart, each bar takes 30% of its
        // slot, leaving 0.7 of a unit as a gap.
        barData.setBarWidth(0.3F)

        // setFitBars pads the x range by half a bar width at each end, so with width 0.3 the range
        // becomes about -0.15..6.15 and the edge bars are not cut in half.
        mVChartDeal.setFitBars(true)
        mVChartDeal.notifyDataSetChanged()

        mVChartDeal.postInvalidate()
        mVChartDeal.postDelayed(
            {
                if (view != null) mVChartDeal.moveViewTo(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        // The five funnel fields are set to empty text.
        mTvFunnelFollow.text = ""
        mTvFunnelOrderRate.text = ""
        mTvFunnelOrder.text = ""
        mTvFunnelDealRate.text = ""
        mTvFunnelDeal.text = ""

        // The decoration asks the provider for one offset rect per adapter position. Position 0
        // gets Rect(0, dp2px(16), 0, 0), and every later position gets an all-zero rect, so only
        // the list top is spaced.
        mLvDisplay.initLinearLayoutManager(
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    // only the first item gets a top offset
                    val top =
                        dp2px(mContext, if (position == 0) 16F else 0F)
                    return Rect(0, top, 0, 0)
                }
            })
        ).apply {
            setNestedScrollingDisabled()
        }.setAdapter(mAdapter)
    }

    /**
     * Configures the green line chart: no description, drag without scaling, green marker, hidden
     * legend and y axes, and a fixed seven-label x axis.
     */
    private fun setupNewChart() {
        // no description text
        mVChartNew.description.setEnabled(false)

        mVChartNew.setNoDataText("")
        mVChartNew.setNoDataTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_green
            )
        )

        // enable touch gestures
        mVChartNew.setTouchEnabled(true)

        // enable dragging, disable scaling
        mVChartNew.setDragEnabled(true)
        mVChartNew.setScaleEnabled(false)

        mVChartNew.setDrawGridBackground(false)
        mVChartNew.setDrawBorders(false)

        // disable pinch zoom
        mVChartNew.setPinchZoom(false)

        // setChartView hands the chart to the marker so it can read the chart bounds when placing
        // itself.
        val marker = ChartMarkerView(
            mContext,
            DimensionUtils.getColor(
                mContext,
                R.color.color_green
            )
        )
        marker.setChartView(mVChartNew)
        mVChartNew.setMarker(marker)

        // Leaves the chart empty, so the empty no-data text is shown until initData assigns real
        // data.
        mVChartNew.setData(null)


        // Selection callbacks do nothing; highlights and the marker are still handled by the chart
        // itself.
        mVChartNew.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
            }

            override fun onNothingSelected() {
            }

        })

        val leftAxisTextColor =
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )

        // Only one series is drawn here, so the legend is turned off.
        mVChartNew.legend.setEnabled(false)

        val xAxis = mVChartNew.xAxis
        xAxis.setEnabled(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setLabelRotationAngle(0F)
        xAxis.setTextColor(leftAxisTextColor)
        xAxis.setTextSize(10F)
        xAxis.setDrawLabels(true)
        // Keeps the first and last labels, 0:00 and 24:00, from being clipped at the chart edges.
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

        xAxis.enableGridDashedLine(10F, 10F, 0F)

        // Forcing exactly 7 labels over the range 0..6 gives a step of 6 / 6 = 1. The labels land
        // on the integers 0..6, which the formatter below maps one to one.
        xAxis.setLabelCount(7, true)
        xAxis.setGranularity( 1F)
        xAxis.setGranularityEnabled(false)
        // Pins the left edge of the x range at the first entry.
        xAxis.setAxisMinimum(0f)
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                // toInt truncates toward zero, and any index outside 0..6 gets an empty label.
                return when (value.toInt()) {
                    0 -> "0:00"
                    1 -> "4:00"
                    2 -> "8:00"
                    3 -> "12:00"
                    4 -> "16:00"
                    5 -> "20:00"
                    6 -> "24:00"
                    else -> ""
                }
            }
        });

        val leftAxis = mVChartNew.axisLeft
        // The left axis is hidden but still sets the scale; a minimum of 0 keeps the y range
        // starting at zero instead of at the smallest random value.
        leftAxis.setEnabled(false)
        leftAxis.setAxisMinimum(0F)

        val rightAxis = mVChartNew.axisRight
        rightAxis.setEnabled(false)

        mVChartNew.zoom(1F, 1F, 0F, 0F)

        mVChartNew.setBorderColor(Color.rgb(213, 216, 214))

        // This is View alpha, so the whole chart, lines and labels included, is drawn at 90%
        // opacity.
        mVChartNew.setAlpha(0.9F)

        // While a finger drags across the chart, the highlight and marker follow the nearest
        // entry.
        mVChartNew.setHighlightPerDragEnabled(true)


        mVChartNew.invalidate()
    }

    /**
     * Builds seven entries at x = 0..6. Each y value comes from a new Random and lies in 0..9, and
     * each entry's data holds its time label, for example x = 3 carries 12:00.
     */
    private fun createNewDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (i in 0..6) {
            entries.add(
                Entry(
                    i.toFloat(),
                    Random().nextInt(10).toFloat(),
                    when (i) {
                        0 -> "0:00"
                        1 -> "4:00"
                        2 -> "8:00"
                        3 -> "12:00"
                        4 -> "16:00"
                        5 -> "20:00"
                        6 -> "24:00"
                        else -> ""
                    }
                )
            )
        }

        val set = LineDataSet(entries, "")

        val color = getColor(mContext, R.color.color_green)

        set.setColor(color)
        set.setCircleColor(color)

        set.setCircleRadius(3F)
        set.setCircleHoleRadius(2F)

        set.setDrawCircleHole(false)
        set.setDrawCircles(false)

        // Only a vertical dashed line (10 on, 10 off) marks the highlighted x; there is no
        // horizontal crosshair.
        set.setDrawVerticalHighlightIndicator(true)
        set.setDrawHorizontalHighlightIndicator(false)

        set.enableDashedHighlightLine(10F, 10F, 0F)
        set.setLineWidth(2F)

        set.setHighlightEnabled(true)
        set.setHighLightColor(color)
        set.setValueTextSize(8F)
        // The area under the line uses a top-to-bottom gradient from the line color to
        // transparent.
        set.setDrawFilled(true)
        set.setFillDrawable(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    color,
                    getColor(mContext, R.color.transparent)
                )
            )
        )
        set.setDrawValues(false)
        set.setValueTextColor(color)

        // Cubic Bezier mode smooths the line between the seven points instead of drawing straight
        // segments.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

    /**
     * Same configuration as the green chart, with these differences: a marker with no explicit
     * color, a visible bottom legend for the two series, and extra bottom space for that legend.
     */
    private fun setupFollowChart() {
        // no description text
        mVChartFollow.description.setEnabled(false)

        mVChartFollow.setNoDataText("")
        mVChartFollow.setNoDataTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_blue
            )
        )

        // enable touch gestures
        mVChartFollow.setTouchEnabled(true)

        // enable dragging, disable scaling
        mVChartFollow.setDragEnabled(true)
        mVChartFollow.setScaleEnabled(false)

        mVChartFollow.setDrawGridBackground(false)
        mVChartFollow.setDrawBorders(false)

        // disable pinch zoom
        mVChartFollow.setPinchZoom(false)

        // Adds 24 units of space under the x labels so the bottom-aligned legend does not overlap
        // them.
        mVChartFollow.setExtraBottomOffset(24F)

        val marker = ChartMarkerView(
            mContext
        )
        marker.setChartView(mVChartFollow)
        mVChartFollow.setMarker(marker)

        mVChartFollow.setData(null)


        mVChartFollow.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
            }

            override fun onNothingSelected() {
            }

        })

        // Legend entries are derived from the two data sets, drawn as 8-unit circles centered at
        // the bottom and spaced 48 apart.
        val legend = mVChartFollow.legend

        // modify the legend ...
        legend.setEnabled(true)
        legend.setFormSize(8F)
        legend.setForm(Legend.LegendForm.CIRCLE)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setFormToTextSpace(4F)
        legend.setXEntrySpace(48F)
        legend.setTextSize(10F)
        legend.setTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_1
            )
        )

        val xAxis = mVChartFollow.xAxis
        xAxis.setEnabled(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setLabelRotationAngle(0F)
        xAxis.setTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )
        )
        xAxis.setTextSize(10F)
        xAxis.setDrawLabels(true)
        xAxis.setAvoidFirstLastClipping(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

        xAxis.enableGridDashedLine(10F, 10F, 0F)

        xAxis.setLabelCount(7, true)
        xAxis.setGranularity( 1F)
        xAxis.setGranularityEnabled(false)
        xAxis.setAxisMinimum(0f)
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                return when (value.toInt()) {
                    0 -> "0:00"
                    1 -> "4:00"
                    2 -> "8:00"
                    3 -> "12:00"
                    4 -> "16:00"
                    5 -> "20:00"
                    6 -> "24:00"
                    else -> ""
                }
            }
        });

        val leftAxis = mVChartFollow.axisLeft
        leftAxis.setEnabled(false)
        leftAxis.setAxisMinimum(0F)

        val rightAxis = mVChartFollow.axisRight
        rightAxis.setEnabled(false)

        mVChartFollow.zoom(1F, 1F, 0F, 0F)

        mVChartFollow.setBorderColor(Color.rgb(213, 216, 214))

        mVChartFollow.setAlpha(0.9F)

        mVChartFollow.setHighlightPerDragEnabled(true)


        mVChartFollow.invalidate()
    }

    /**
     * Same shape as createNewDataSet but blue, with y values in 0..99, for the main follow series.
     */
    private fun createFollowDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (i in 0..6) {
            entries.add(
                Entry(
                    i.toFloat(),
                    Random().nextInt(100).toFloat(),
                    when (i) {
                        0 -> "0:00"
                        1 -> "4:00"
                        2 -> "8:00"
                        3 -> "12:00"
                        4 -> "16:00"
                        5 -> "20:00"
                        6 -> "24:00"
                        else -> ""
                    }
                )
            )
        }

        val set = LineDataSet(entries, "")

        val color = getColor(mContext, R.color.color_blue)

        set.setColor(color)
        set.setCircleColor(color)

        set.setCircleRadius(3F)
        set.setCircleHoleRadius(2F)

        set.setDrawCircleHole(false)
        set.setDrawCircles(false)

        set.setDrawVerticalHighlightIndicator(true)
        set.setDrawHorizontalHighlightIndicator(false)

        set.enableDashedHighlightLine(10F, 10F, 0F)
        set.setLineWidth(2F)

        set.setHighlightEnabled(true)
        set.setHighLightColor(color)
        set.setValueTextSize(8F)
        set.setDrawFilled(true)
        set.setFillDrawable(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    color,
                    getColor(mContext, R.color.transparent)
                )
            )
        )
        set.setDrawValues(false)
        set.setValueTextColor(color)

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

    /**
     * Builds the orange comparison series over the same seven time slots, with random y values in
     * 0..99.
     */
    private fun createFollowCompareDataSet(): LineDataSet {
        val entries = ArrayList<Entry>()
        for (i in 0..6) {
            entries.add(
                Entry(
                    i.toFloat(),
                    Random().nextInt(100).toFloat(),
                    when (i) {
                        0 -> "0:00"
                        1 -> "4:00"
                        2 -> "8:00"
                        3 -> "12:00"
                        4 -> "16:00"
                        5 -> "20:00"
                        6 -> "24:00"
                        else -> ""
                    }
                )
            )
        }

        val set = LineDataSet(entries, "")

        val color = getColor(mContext, R.color.color_orange)

        set.setColor(color)
        set.setCircleColor(color)

        set.setCircleRadius(3F)
        set.setCircleHoleRadius(2F)

        set.setDrawCircleHole(false)
        set.setDrawCircles(false)

        set.setDrawVerticalHighlightIndicator(true)
        set.setDrawHorizontalHighlightIndicator(false)

        set.enableDashedHighlightLine(10F, 10F, 0F)
        set.setLineWidth(2F)

        set.setHighlightEnabled(true)
        set.setHighLightColor(color)
        set.setValueTextSize(8F)
        // The orange line has no fill, so only the blue series shows a gradient area beneath it.
        set.setDrawFilled(false)
        set.setFillDrawable(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    color,
                    getColor(mContext, R.color.transparent)
                )
            )
        )
        set.setDrawValues(false)
        set.setValueTextColor(color)

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

    /**
     * Configures the stacked bar chart with the same gesture and axis rules as the line charts,
     * plus bar-specific flags and a fixed two-entry legend.
     */
    private fun setupDealChart() {
        // no description text
        mVChartDeal.description.setEnabled(false)

        mVChartDeal.setNoDataText("")
        mVChartDeal.setNoDataTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_blue
            )
        )

        // enable touch gestures
        mVChartDeal.setTouchEnabled(true)

        // enable dragging, disable scaling
        mVChartDeal.setDragEnabled(true)
        mVChartDeal.setScaleEnabled(false)

        mVChartDeal.setDrawGridBackground(false)
        mVChartDeal.setDrawBorders(false)

        mVChartDeal.setDrawBarShadow(false)

        mVChartDeal.setDrawValueAboveBar(false)

        // disable pinch zoom
        mVChartDeal.setPinchZoom(false)

        // With full-bar highlighting off, a tap highlights the single stack segment under the
        // finger rather than the whole bar.
        mVChartDeal.setHighlightFullBarEnabled(false)

        mVChartDeal.setExtraBottomOffset(24F)

        val marker = ChartMarkerView(
            mContext
        )
        marker.setChartView(mVChartDeal)
        mVChartDeal.setMarker(marker)

        mVChartDeal.setData(null)
        mVChartDeal.setFitBars(true)


        mVChartDeal.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
            }

            override fun onNothingSelected() {
            }

        })

        val legend = mVChartDeal.legend

        // modify the legend ...
        legend.setEnabled(true)
        legend.setFormSize(8F)
        legend.setForm(Legend.LegendForm.CIRCLE)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
        legend.setFormToTextSpace(4F)
        legend.setXEntrySpace(48F)
        legend.setTextSize(10F)
        legend.setTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_1
            )
        )

        // setCustom replaces the computed legend with two fixed circle entries, orange first and
        // then blue, each with an empty label and size 8.
        legend.setCustom(
            listOf(
                LegendEntry(
                    "",
                    Legend.LegendForm.CIRCLE,
                    8F,
                    0F,
                    null,
                    getColor(mContext, R.color.color_orange)
                ),
                LegendEntry(
                    "",
                    Legend.LegendForm.CIRCLE,
                    8F,
                    0F,
                    null,
                    getColor(mContext, R.color.color_blue)
                )
            )
        )

        val xAxis = mVChartDeal.xAxis
        xAxis.setEnabled(true)
        xAxis.setDrawAxisLine(true)
        xAxis.setDrawGridLines(false)
        xAxis.setTextColor(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )
        )
        xAxis.setTextSize(10F)
        xAxis.setDrawLabels(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)

        // No label count or minimum is forced on this axis. toInt truncates, so a fitted-range
        // position such as 6.15 still reads 24:00, while 7 or more returns an empty label.
        xAxis.setValueFormatter(object : ValueFormatter() {
            override fun getAxisLabel(value: Float, axis: AxisBase): String? {
                return when (value.toInt()) {
                    0 -> "0:00"
                    1 -> "4:00"
                    2 -> "8:00"
                    3 -> "12:00"
                    4 -> "16:00"
                    5 -> "20:00"
                    6 -> "24:00"
                    else -> ""
                }
            }
        })

        val leftAxis = mVChartDeal.axisLeft
        leftAxis.setEnabled(false)
        leftAxis.setAxisMinimum(0F)

        val rightAxis = mVChartDeal.axisRight
        rightAxis.setEnabled(false)

        mVChartDeal.zoom(1F, 1F, 0F, 0F)

        mVChartDeal.setBorderColor(Color.rgb(213, 216, 214))

        mVChartDeal.setAlpha(0.9F)

        mVChartDeal.setHighlightPerDragEnabled(true)


        mVChartDeal.invalidate()
    }

    /**
     * Each of the seven bars stacks two random values in 0..99, so a bar's total height is between
     * 0 and 198.
     */
    private fun createDealBarData(): BarDataSet {
        val values = ArrayList<BarEntry>()
        for (i in 0..6) {
            values.add(
                BarEntry(
                    i.toFloat(),
                    floatArrayOf(
                        Random().nextInt(100).toFloat(),
                        Random().nextInt(100).toFloat()
                    ),
                    when (i) {
                        0 -> "0:00"
                        1 -> "4:00"
                        2 -> "8:00"
                        3 -> "12:00"
                        4 -> "16:00"
                        5 -> "20:00"
                        6 -> "24:00"
                        else -> ""
                    }
                )
            )
        }

        val set = BarDataSet(values, "")
        val color = getColor(mContext, R.color.color_blue)
        // Colors are applied by stack index: the first value in each entry is blue and the second
        // is orange.
        set.setColors(
            *intArrayOf(
                DimensionUtils.getColor(
                    mContext,
                    R.color.color_blue
                ),
                getColor(mContext, R.color.color_orange)
            )
        )
        // One stack label for each value in an entry's array; both are empty.
        set.setStackLabels(arrayOf("", ""))
        set.setHighlightEnabled(true)
        // Tapped segments are highlighted in blue whichever segment is selected.
        set.setHighLightColor(color)
        set.setValueTextSize(8F)
        set.setDrawValues(false)
        set.setValueTextColor(color)
        return set
    }

    /**
     * Only delegates to the base class. The delayed chart scrolls queued in initData may still run
     * after this, which is why they check view for null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
