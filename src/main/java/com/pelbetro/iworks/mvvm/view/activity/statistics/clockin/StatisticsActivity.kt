/*
 * Shows attendance anomaly statistics as four swipeable tabs, each backed by a StatisticsFragment
 * for one category. The launcher passes its parameters through Intent extras via start(), and lazy
 * properties read them back. initData builds the pager, selects the requested tab and asks the
 * view model for either day or month statistics for the current user. Observers registered in
 * initView then push one list into each fragment. Those observers index fragments 0 to 3, so the
 * list must already be filled by setupViewPager when data arrives.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.clockin

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.StatisticsFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import kotlinx.android.synthetic.main.activity_statistics_clockin_statistics.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 考勤统计
 */
class StatisticsActivity : BaseActivity() {
    /**
     * Scoped to this activity and built with the no-argument factory on first access. It is
     * cleared in onDestroy.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(AttendanceViewModel::class.java) }

    /**
     * Each extra falls back to its default when absent: 0, false or null.
     */
    private val mId: Int by lazy { intent.getIntExtra("id", 0) }
    private val isDay: Boolean by lazy { intent.getBooleanExtra("isDay", false) }
    private val mTitle: String? by lazy { intent.getStringExtra("title") }
    private val mTime: Long by lazy { intent.getLongExtra("time", 0) }
    /**
     * Used as the initial tab index, so 0 to 3 select the matching tab in TabAdapter's title
     * order.
     */
    private val mType: Int by lazy { intent.getIntExtra("type", 0) }

    /**
     * Starts empty and is replaced in setupViewPager. The lazy mTabAdapter captures whichever list
     * this holds on its first access, so the adapter must not be touched before the assignment.
     */
    private var fragments: List<BaseFragment> = ArrayList()

    private val mTabAdapter: TabAdapter by lazy {
        // Four titles pair by position with the four fragments that setupViewPager creates.
        TabAdapter(
            supportFragmentManager,
            fragments,
            "迟到",
            "外勤",
            "请假",
            "缺卡"
        )
    }

    companion object {
        /**
         * Packs every argument into the Intent under the keys that the lazy properties read back.
         */
        fun start(
            activity: AppCompatActivity,
            id: Int?,
            isDay: Boolean,
            title: String,
            time: Long,
            type: Int
        ) {
            activity.startActivity(
                Intent(
                    activity,
                    StatisticsActivity::class.java
                ).putExtra("id", id)
                    .putExtra("isDay", isDay)
                    .putExtra("title", title)
                    .putExtra("time", time)
                    .putExtra("type", type)
            )
        }
    }

    /**
     * Must run before anything reads mTabAdapter, because the adapter keeps the list assigned
     * here.
     */
    private fun setupViewPager() {
        // All four pages share the same id and differ only in the category number, 0 to 3, which
        // matches the tab order.
        fragments = listOf(
            StatisticsFragment.newInstance(mId, 0),
            StatisticsFragment.newInstance(mId, 1),
            StatisticsFragment.newInstance(mId, 2),
            StatisticsFragment.newInstance(mId, 3)
        )
        // Setting the limit to the page count (4) keeps every page attached rather than destroyed
        // when it is off screen.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = mTabAdapter
        val navigator = CommonNavigator(mContext)
        // Adjust mode spreads the tabs evenly across the navigator width instead of letting them
        // scroll.
        navigator.isAdjustMode = true
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return mTabAdapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator =
                LinePagerIndicator(context).apply {
                    // MODE_EXACTLY draws a fixed 15dp line under the selected title rather than
                    // one as wide as the title.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    yOffset = DimensionUtils.dp2px(this@StatisticsActivity, 6f).toFloat()
                    lineHeight = DimensionUtils.dp2px(this@StatisticsActivity, 2f).toFloat()
                    lineWidth = DimensionUtils.dp2px(this@StatisticsActivity, 15f).toFloat()
                    roundRadius = DimensionUtils.dp2px(this@StatisticsActivity, 2f).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(ContextCompat.getColor(this@StatisticsActivity.mContext, R.color.color_blue))
                }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView =
                object : ColorTransitionPagerTitleView(this@StatisticsActivity.mContext) {

                    // At 1.0 both scale formulas below always give 1, so titles do not resize.
                    // With 0.8, a title leaving at 0.5 gets 0.8 + 0.2 × 0.5 = 0.9. A title
                    // entering at 0.5 gets 1 + (−0.2) × 0.5 = 0.9.
                    var mMinScale = 1.0f

                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                    }

                    override fun onLeave(
                        index: Int,
                        totalCount: Int,
                        leavePercent: Float,
                        leftToRight: Boolean
                    ) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        scaleX = mMinScale + (1.0F - mMinScale) * leavePercent
                        scaleY = mMinScale + (1.0F - mMinScale) * leavePercent
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                    }

                    override fun onEnter(
                        index: Int,
                        totalCount: Int,
                        enterPercent: Float,
                        leftToRight: Boolean
                    ) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        scaleX = 1.0F + (mMinScale - 1.0F) * enterPercent
                        scaleY = 1.0F + (mMinScale - 1.0F) * enterPercent
                    }

                    init {
                        normalColor = getColor(this@StatisticsActivity.mContext, R.color.color_text_3)
                        selectedColor = getColor(this@StatisticsActivity.mContext, R.color.color_blue)
                        // index is the title position passed to getTitleView, so each title shows
                        // its own page name and the click below jumps to its own page.
                        text = mTabAdapter.getPageTitle(index)
                        textSize = 16f
                        paint.isFakeBoldText = true
                        setOnClickListener {
                            mVpDisplay.currentItem = index
                        }
                    }
                }
        }
        mMagicIndicator.navigator = navigator
        // Binding keeps the indicator's line and title colours in step with pager scrolling in
        // both directions.
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    override fun getLayoutId() = R.layout.activity_statistics_clockin_statistics

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    override fun initView() {
        // Each observer maps its four lists by position, from cdCountList for tab 0 through
        // qkCountList for tab 3. A null value is ignored.
        mViewModel.getAnomalousDayStatistics().observe(this, Observer {
            it?.let {
                (fragments[0] as StatisticsFragment).setDayStatistics(it.cdCountList)
                (fragments[1] as StatisticsFragment).setDayStatistics(it.wqCountList)
                (fragments[2] as StatisticsFragment).setDayStatistics(it.qjCountList)
                (fragments[3] as StatisticsFragment).setDayStatistics(it.qkCountList)
            }
        })
        // Month results arrive through a separate LiveData and go to setMonthStatistics, so only
        // one observer fires, depending on which load initData started.
        mViewModel.getAnomalousMonthStatistics().observe(this, Observer {
            it?.let {
                (fragments[0] as StatisticsFragment).setMonthStatistics(it.cdCountList)
                (fragments[1] as StatisticsFragment).setMonthStatistics(it.wqCountList)
                (fragments[2] as StatisticsFragment).setMonthStatistics(it.qjCountList)
                (fragments[3] as StatisticsFragment).setMonthStatistics(it.qkCountList)
            }
        })
    }

    override fun initData() {
        mTvTitle.text = mTitle
        setupViewPager()
        // This runs after setupViewPager has attached the adapter. An out-of-range type is left to
        // ViewPager's own clamping.
        mVpDisplay.currentItem = mType
        // If no user info is cached yet, nothing is requested and the fragments receive no data.
        val info = AppManager.getInstance().userInfoLiveData.value
        info?.let {
            if (isDay) {
                // Day mode formats the time to year, month and day. Month mode below keeps only
                // year and month, so the same timestamp selects its whole month.
                mViewModel.loadAnomalousDay(
                    mContext,
                    it.id,
                    it.businessId,
                    DateUtils.format(mTime, "yyyy-MM-dd"),
                    mId
                )
            } else {
                mViewModel.loadAnomalousMonth(
                    mContext,
                    it.id,
                    it.businessId,
                    DateUtils.format(mTime, "yyyy-MM"),
                    mId
                )
            }
        }
    }

    /**
     * Wired to the back view by its parameter signature. It only closes the screen.
     */
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the superclass teardown and tells the view model to release whatever it holds
        // for this screen.
        mViewModel.clear()
    }

}
