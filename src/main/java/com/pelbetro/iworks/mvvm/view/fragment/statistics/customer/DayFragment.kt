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
import com.alnonor.frame.extend.setNestedScrollingEnabled
import com.github.mikephil.charting.c.e
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.d.d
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
        
        fun newInstance(): DayFragment {
            return DayFragment()
        }
        
    }

    private val mAdapter by lazy { RankingAdapter(mContext, listOf("", "", "", "", "")) }

    override fun getLayoutId(): Int = R.layout.fragment_statistics_customer_day

    override fun initView() {

    }

    override fun loadData() {
        mTvDepartment.text = ""
        mTvDate.text = ""

        // 新增用户
        mTvNew.text = "${10}"
        mIvNewDifference.setImageResource(
            if (10 > 0)
                R.drawable.ic_arrow_green_up
            else R.drawable.ic_arrow_green_down
        )
        mTvNewDifference.a(0F, 2F)
        mTvNewDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (10 > 0)
                    R.color.color_green
                else R.color.color_green
            )
        )

        setupNewChart()
        mVChartNew.w()
        mVChartNew.data = LineData(createNewDataSet())
        mVChartNew.h()

        mVChartNew.postInvalidate()
        mVChartNew.postDelayed(
            {
                mVChartNew.a(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        mVChartNew.a(500)

        // 跟进变化
        mTvFollow.text = "192" + ""
        mIvFollowDifference.setImageResource(R.drawable.ic_arrow_red_down)
        mTvFollowDifference.a(0F, 31F)
        mTvFollowDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (192 > 0)
                    R.color.color_red
                else R.color.color_red
            )
        )

        setupFollowChart()
        mVChartFollow.w()
        mVChartFollow.data = LineData(createFollowDataSet(), createFollowCompareDataSet())
        mVChartFollow.h()

        mVChartFollow.postInvalidate()
        mVChartFollow.postDelayed(
            {
                mVChartNew.a(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        mVChartFollow.a(500)

        // 成交变化
        mTvDeal.text = "614" + ""
        mIvDealDifference.setImageResource(
            if (614 > 0)
                R.drawable.ic_arrow_green_up
            else R.drawable.ic_arrow_green_down
        )
        mTvDealDifference.a(0F, 152F)
        mTvDealDifference.setTextColor(
            DimensionUtils.getColor(
                mContext,
                if (614 > 0)
                    R.color.color_green
                else R.color.color_green
            )
        )

        setupDealChart()
        mVChartDeal.w()

        val barData = BarData(createDealBarData())
        mVChartDeal.data = barData
        barData.a(0.3F)

        mVChartDeal.setFitBars(true)
        mVChartDeal.h()

        mVChartDeal.postInvalidate()
        mVChartDeal.postDelayed(
            {
                mVChartNew.a(0F, 0F, YAxis.AxisDependency.LEFT)
            },
            500
        )

        mTvFunnelFollow.text = ""
        mTvFunnelOrderRate.text = ""
        mTvFunnelOrder.text = ""
        mTvFunnelDealRate.text = ""
        mTvFunnelDeal.text = ""

        mLvDisplay.initLinearLayoutManager(
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getItemOffsets(position: Int): Rect {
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

    private fun setupNewChart() {
        // no description text
        mVChartNew.description.f(false)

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

        val marker = ChartMarkerView(
            mContext,
            DimensionUtils.getColor(
                mContext,
                R.color.color_green
            )
        )
        marker.setChartView(mVChartNew)
        mVChartNew.setMarker(marker)

        mVChartNew.setData(null)


        mVChartNew.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun a(e: Entry?, h: d?) {
            }

            override fun a() {
            }

        })

        val leftAxisTextColor =
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )

        mVChartNew.legend.f(false)

        val xAxis = mVChartNew.xAxis
        xAxis.f(true)
        xAxis.b(true)
        xAxis.a(false)
        xAxis.h(0F)
        xAxis.c(leftAxisTextColor)
        xAxis.g(10F)
        xAxis.d(true)
        xAxis.g(true)
        xAxis.a(XAxis.XAxisPosition.BOTTOM)

        xAxis.a(10F, 10F, 0F)

        xAxis.a(7, true)
        xAxis.a( 1F)
        xAxis.e(false)
        xAxis.b(0f)
        xAxis.a(object : e() {
            override fun a(value: Float, axis: AxisBase): String? {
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
        leftAxis.f(false)
        leftAxis.b(0F)

        val rightAxis = mVChartNew.axisRight
        rightAxis.f(false)

        mVChartNew.a(1F, 1F, 0F, 0F)

        mVChartNew.setBorderColor(Color.rgb(213, 216, 214))

        mVChartNew.setAlpha(0.9F)

        mVChartNew.setHighlightPerDragEnabled(true)


        mVChartNew.invalidate()
    }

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

        set.d(color)
        set.i(color)

        set.c(3F)
        set.d(2F)

        set.d(false)
        set.c(false)

        set.g(true)
        set.f(false)

        set.a(10F, 10F, 0F)
        set.e(2F)

        set.a(true)
        set.a(color)
        set.a(8F)
        set.e(true)
        set.a(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(""),
                    Color.parseColor("")
                )
            )
        )
        set.b(false)
        set.e(color)

        set.a(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

    private fun setupFollowChart() {
        // no description text
        mVChartFollow.description.f(false)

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

        mVChartFollow.setExtraBottomOffset(24F)

        val marker = ChartMarkerView(
            mContext
        )
        marker.setChartView(mVChartFollow)
        mVChartFollow.setMarker(marker)

        mVChartFollow.setData(null)


        mVChartFollow.setOnChartValueSelectedListener(object :
            OnChartValueSelectedListener {
            override fun a(e: Entry?, h: d?) {
            }

            override fun a() {
            }

        })

        val legend = mVChartFollow.legend

        // modify the legend ...
        legend.f(true)
        legend.a(8F)
        legend.a(Legend.LegendForm.CIRCLE)
        legend.a(Legend.LegendVerticalAlignment.BOTTOM)
        legend.a(Legend.LegendHorizontalAlignment.CENTER)
        legend.c(4F)
        legend.b(48F)
        legend.g(10F)
        legend.c(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_1
            )
        )

        val xAxis = mVChartFollow.xAxis
        xAxis.f(true)
        xAxis.b(true)
        xAxis.a(false)
        xAxis.h(0F)
        xAxis.c(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )
        )
        xAxis.g(10F)
        xAxis.d(true)
        xAxis.g(true)
        xAxis.a(XAxis.XAxisPosition.BOTTOM)

        xAxis.a(10F, 10F, 0F)

        xAxis.a(7, true)
        xAxis.a( 1F)
        xAxis.e(false)
        xAxis.b(0f)
        xAxis.a(object : e() {
            override fun a(value: Float, axis: AxisBase): String? {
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
        leftAxis.f(false)
        leftAxis.b(0F)

        val rightAxis = mVChartFollow.axisRight
        rightAxis.f(false)

        mVChartFollow.a(1F, 1F, 0F, 0F)

        mVChartFollow.setBorderColor(Color.rgb(213, 216, 214))

        mVChartFollow.setAlpha(0.9F)

        mVChartFollow.setHighlightPerDragEnabled(true)


        mVChartFollow.invalidate()
    }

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

        set.d(color)
        set.i(color)

        set.c(3F)
        set.d(2F)

        set.d(false)
        set.c(false)

        set.g(true)
        set.f(false)

        set.a(10F, 10F, 0F)
        set.e(2F)

        set.a(true)
        set.a(color)
        set.a(8F)
        set.e(true)
        set.a(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(""),
                    Color.parseColor("")
                )
            )
        )
        set.b(false)
        set.e(color)

        set.a(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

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

        val color = parseColor(mContext, "")

        set.d(color)
        set.i(color)

        set.c(3F)
        set.d(2F)

        set.d(false)
        set.c(false)

        set.g(true)
        set.f(false)

        set.a(10F, 10F, 0F)
        set.e(2F)

        set.a(true)
        set.a(color)
        set.a(8F)
        set.e(false)
        set.a(
            GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                intArrayOf(
                    Color.parseColor(""),
                    Color.parseColor("")
                )
            )
        )
        set.b(false)
        set.e(color)

        set.a(LineDataSet.Mode.CUBIC_BEZIER)
        return set
    }

    private fun setupDealChart() {
        // no description text
        mVChartDeal.description.f(false)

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
            override fun a(e: Entry?, h: d?) {
            }

            override fun a() {
            }

        })

        val legend = mVChartDeal.legend

        // modify the legend ...
        legend.f(true)
        legend.a(8F)
        legend.a(Legend.LegendForm.CIRCLE)
        legend.a(Legend.LegendVerticalAlignment.BOTTOM)
        legend.a(Legend.LegendHorizontalAlignment.CENTER)
        legend.c(4F)
        legend.b(48F)
        legend.g(10F)
        legend.c(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_1
            )
        )

        legend.b(
            listOf(
                LegendEntry(
                    "",
                    Legend.LegendForm.CIRCLE,
                    8F,
                    0F,
                    null,
                    parseColor(mContext, "")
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
        xAxis.f(true)
        xAxis.b(true)
        xAxis.a(false)
        xAxis.c(
            DimensionUtils.getColor(
                mContext,
                R.color.color_text_3
            )
        )
        xAxis.g(10F)
        xAxis.d(true)
        xAxis.a(XAxis.XAxisPosition.BOTTOM)

        xAxis.a(object : e() {
            override fun a(value: Float, axis: AxisBase): String? {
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
        leftAxis.f(false)
        leftAxis.b(0F)

        val rightAxis = mVChartDeal.axisRight
        rightAxis.f(false)

        mVChartDeal.a(1F, 1F, 0F, 0F)

        mVChartDeal.setBorderColor(Color.rgb(213, 216, 214))

        mVChartDeal.setAlpha(0.9F)

        mVChartDeal.setHighlightPerDragEnabled(true)


        mVChartDeal.invalidate()
    }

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
        set.a(
            *intArrayOf(
                DimensionUtils.getColor(
                    mContext,
                    R.color.color_blue
                ),
                parseColor(mContext, "")
            )
        )
        set.a(arrayOf("", ""))
        set.a(true)
        set.a(color)
        set.a(8F)
        set.b(false)
        set.e(color)
        return set
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
