package com.pelbetro.iworks.mvvm.view.fragment.statistics.customer

import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.RecyclerViewExt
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


    private val mAdapter by lazy {
        RankingAdapter(mContext, listOf("", "", "", "", ""))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_customer_month
    }

    override fun initView() {

    }

    override fun initData() {
        //部门
        mTvDepartment.text = ""
        //日期
        mTvDate.text = ""

        //新增客户
        mTvNew.text = "10"
        mIvNewDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvNewDifference.a(0.0f, 2.0f)
        mTvNewDifference.setTextColor(getColor(mContext, R.color.color_green))

        setupNewChart()
        mVChartNew.w()
        mVChartNew.setData(LineData(createNewDataSet()))
        mVChartNew.h()
        mVChartNew.postInvalidate()
        mVChartNew.postDelayed({
            mVChartNew.a(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)
        mVChartNew.a(500)

        //跟进
        mTvFollow.text = "192"
        mIvFollowDifference.setImageResource(R.drawable.ic_arrow_red_down)
        mTvFollowDifference.a(0.0f, 31.0f)
        mTvFollowDifference.setTextColor(getColor(mContext, R.color.color_red))

        setupFollowChart()
        mVChartFollow.w()
        mVChartFollow.setData(LineData(createFollowDataSet(), createBaselineDataSet()))
        mVChartFollow.h()
        mVChartFollow.postInvalidate()
        mVChartFollow.postDelayed({
            mVChartNew.a(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)
        mVChartFollow.a(500)

        //成交
        mTvDeal.text = "614"
        mIvDealDifference.setImageResource(R.drawable.ic_arrow_green_up)
        mTvDealDifference.a(0.0f, 152.0f)
        mTvDealDifference.setTextColor(getColor(mContext, R.color.color_green))

        setupDealChart()
        mVChartDeal.w()
        val data = BarData(createDealBarData())
        mVChartDeal.setData(data)
        data.a(0.3f)
        mVChartDeal.setFitBars(true)
        mVChartDeal.h()
        mVChartDeal.postInvalidate()
        mVChartDeal.postDelayed({
            mVChartNew.a(0.0f, 0.0f, YAxis.AxisDependency.LEFT)
        }, 500)

        //漏斗数据
        mTvFunnelFollow.text = ""
        mTvFunnelOrderRate.text = ""
        mTvFunnelOrder.text = ""
        mTvFunnelDealRate.text = ""
        mTvFunnelDeal.text = ""

        //排行
        mLvDisplay.apply {
            RecyclerViewExt.setNestedScrollingDisabled(
                RecyclerViewExt.initLinearLayoutManager(
                    this,
                    decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                        override fun getRect(position: Int): Rect {
                            val top = if (position == 0) dp2px(mContext, 16f) else dp2px(mContext, 0f)
                            return Rect(0, top, 0, 0)
                        }
                    })
                )
            ).adapter = mAdapter
        }
    }

    private fun setupNewChart() {
        //初始化ChartView
        mVChartNew.description.f(false)
        mVChartNew.setNoDataText("")
        mVChartNew.setNoDataTextColor(getColor(mContext, R.color.color_green))
        mVChartNew.setDrawGridBackground(false)
        mVChartNew.setDrawBorders(false)
        mVChartNew.axisRight.f(false)
        mVChartNew.axisLeft.f(false)
        mVChartNew.axisLeft.b(0f)
        mVChartNew.setAlpha(0.9f)
        mVChartNew.setBorderColor(Color.rgb(213, 216, 214))
        mVChartNew.setHighlightPerDragEnabled(true)
        mVChartNew.setTouchEnabled(true)
        mVChartNew.setDragEnabled(true)
        mVChartNew.a(1f, 1f, 0f, 0f)
        mVChartNew.setScaleEnabled(false)
        mVChartNew.setPinchZoom(false)
        mVChartNew.legend.f(false)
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
            this.f(true)
            this.b(true)
            this.a(false)
            this.d(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.a(10f, 10f, 0f)
            this.g(true)
            this.h(0f)
            this.c(color)
            this.g(10f)
            this.d(true)
            this.setLabelCount(7, true)
            this.a(1f)
            this.e(false)
            this.b(0f)
            this.a(NewAxisFormatter())
        }
        //刷新视图
        mVChartNew.invalidate()
    }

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
            this.d(color)
            this.i(color)
            this.d(2.0f)
            this.c(3.0f)
            this.d(false)
            this.c(false)
            this.g(true)
            this.f(false)
            this.a(10f, 10f, 0f)
            this.e(2f)
            this.a(true)
            this.a(color)
            this.a(8f)
            this.e(true)
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            Color.parseColor(""),
                            Color.parseColor("")
                    )))
            this.b(false)
            this.e(color)
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }

    }

    private fun setupFollowChart() {
        //初始化ChartView
        mVChartFollow.description.f(false)
        mVChartFollow.setNoDataText("")
        mVChartFollow.setNoDataTextColor(getColor(mContext, R.color.color_blue))
        mVChartFollow.setDrawGridBackground(false)
        mVChartFollow.setDrawBorders(false)
        mVChartFollow.axisRight.f(false)
        mVChartFollow.axisLeft.f(false)
        mVChartFollow.axisLeft.b(0f)
        mVChartFollow.setAlpha(0.9f)
        mVChartFollow.setBorderColor(Color.rgb(213, 216, 214))
        mVChartFollow.setHighlightPerDragEnabled(true)
        mVChartFollow.setTouchEnabled(true)
        mVChartFollow.setDragEnabled(true)
        mVChartFollow.a(1f, 1f, 0f, 0f)
        mVChartFollow.setScaleEnabled(false)
        mVChartFollow.setPinchZoom(false)
        mVChartFollow.setExtraBottomOffset(24f)
        //设置图例
        mVChartFollow.legend.apply {
            this.f(true)
            this.a(8f)
            this.setForm(Legend.LegendForm.CIRCLE)
            this.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            this.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            this.c(4f)
            this.b(48f)
            this.g(10f)
            this.c(getColor(mContext, R.color.color_text_1))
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
            this.f(true)
            this.b(true)
            this.a(false)
            this.d(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.a(10f, 10f, 0f)
            this.g(true)
            this.h(0f)
            this.c(color)
            this.g(10f)
            this.d(true)
            this.setLabelCount(7, true)
            this.a(1f)
            this.e(false)
            this.b(0f)
            this.a(FollowAxisFormatter())
        }
        //刷新视图
        mVChartFollow.invalidate()
    }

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
            this.d(color)
            this.i(color)
            this.d(2.0f)
            this.c(3.0f)
            this.d(false)
            this.c(false)
            this.g(true)
            this.f(false)
            this.a(10f, 10f, 0f)
            this.e(2f)
            this.a(true)
            this.a(color)
            this.a(8f)
            this.e(true)
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            Color.parseColor(""),
                            Color.parseColor("")
                    )))
            this.b(false)
            this.e(color)
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }
    }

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
            val color = parseColor(mContext, "")
            this.d(color)
            this.i(color)
            this.d(2.0f)
            this.c(3.0f)
            this.d(false)
            this.c(false)
            this.g(true)
            this.f(false)
            this.a(10f, 10f, 0f)
            this.e(2f)
            this.a(true)
            this.a(color)
            this.a(8f)
            this.e(false)
            this.setFillDrawable(GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(
                            Color.parseColor(""),
                            Color.parseColor("")
                    )))
            this.b(false)
            this.e(color)
            this.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        }
    }

    private fun setupDealChart() {
        //初始化ChartView
        mVChartDeal.description.f(false)
        mVChartDeal.setNoDataText("")
        mVChartDeal.setNoDataTextColor(getColor(mContext, R.color.color_blue))
        mVChartDeal.setDrawGridBackground(false)
        mVChartDeal.setDrawBorders(false)
        mVChartDeal.setDrawBarShadow(false)
        mVChartDeal.setDrawValueAboveBar(false)
        mVChartDeal.setHighlightFullBarEnabled(false)
        mVChartDeal.axisRight.f(false)
        mVChartDeal.axisLeft.f(false)
        mVChartDeal.axisLeft.b(0f)
        mVChartDeal.setAlpha(0.9f)
        mVChartDeal.setBorderColor(Color.rgb(213, 216, 214))
        mVChartDeal.setHighlightPerDragEnabled(true)
        mVChartDeal.setTouchEnabled(true)
        mVChartDeal.setDragEnabled(true)
        mVChartDeal.a(1f, 1f, 0f, 0f)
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
            this.f(true)
            this.a(8f)
            this.setForm(Legend.LegendForm.CIRCLE)
            this.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM)
            this.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER)
            this.c(4f)
            this.b(48f)
            this.g(10f)
            this.c(getColor(mContext, R.color.color_text_1))
            this.b(listOf(
                    LegendEntry("", Legend.LegendForm.CIRCLE, 8f, 0f, null, parseColor(mContext, "")),
                    LegendEntry("", Legend.LegendForm.CIRCLE, 8f, 0f, null, getColor(mContext, R.color.color_blue))
            ))
        }
        //设置X轴
        val color = getColor(mContext, R.color.color_text_3)
        mVChartDeal.xAxis.apply {
            this.f(true)
            this.b(true)
            this.a(false)
            this.d(true)
            this.setPosition(XAxis.XAxisPosition.BOTTOM)
            this.c(color)
            this.g(10f)
            this.d(true)
            this.a(BarAxisFormatter())
        }
        //刷新视图
        mVChartDeal.invalidate()
    }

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
            this.a(
                    intArrayOf(
                            getColor(mContext, R.color.color_blue),
                            parseColor(mContext, "")
                    )
            )
            this.setStackLabels(arrayOf("", ""))
            this.a(true)
            this.a(color)
            this.a(8f)
            this.b(false)
            this.e(color)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun create(): MonthFragment {
            val fragment = MonthFragment()

            return fragment
        }
    }
}
