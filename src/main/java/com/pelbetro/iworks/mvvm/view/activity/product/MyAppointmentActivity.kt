/*
 * Shows the user's appointments in two swipeable tabs, each a MyAppointmentFragment built with
 * index 0 or 1. setupTabs, run from initData, fills the fragment list and wraps it with the two
 * titles in a TabAdapter on the ViewPager. It also builds a MagicIndicator CommonNavigator whose
 * title count and title text come from that same adapter. ViewPagerHelper then links the pager to
 * the indicator, so swipes move the underline and title colours, and tapping a title moves the
 * pager.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentFragment
import kotlinx.android.synthetic.main.activity_product_my_appointment.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyAppointmentActivity : BaseActivity() {

    companion object {

        fun start(activity:AppCompatActivity) {

            val it = Intent(activity,MyAppointmentActivity::class.java)

            activity.startActivity(it)
        }

    }

    /**
     * Filled only by setupTabs; fragment order matches title order, so index 0 goes with the first
     * title.
     */
    private var fragments: MutableList<BaseFragment> = ArrayList()

    override fun getLayoutId(): Int = R.layout.activity_product_my_appointment

    override fun initView() {

    }

    override fun initData() {

        setupTabs()

    }

    private fun setupTabs() {

        fragments.add(MyAppointmentFragment.FACTORY.newInstance(0))

        fragments.add(MyAppointmentFragment.FACTORY.newInstance(1))

        val titles = ArrayList<String>()

        titles.add("进行中")

        titles.add("已完成")

        val tabAdapter = TabAdapter(supportFragmentManager, fragments, *titles.toTypedArray())

        // Set to the page count, here two, so both fragments stay created while the other tab is
        // shown.
        mVpDisplay.offscreenPageLimit = fragments.size

        mVpDisplay.adapter = tabAdapter

        val commonNavigator = CommonNavigator(mContext)

        // Adjust mode spreads the titles across the navigator's full width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true

        commonNavigator.adapter = object : net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter() {


            // Builds the underline, 2 dp tall with a 2 dp corner radius, which accelerates at its
            // start edge and decelerates at its end edge as it slides between titles.
            override fun getIndicator(context: Context): net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator {

                val linePagerIndicator = LinePagerIndicator(context)

                linePagerIndicator.mode = 2

                linePagerIndicator.lineHeight = DimensionUtils.dp2px(this@MyAppointmentActivity, 2.0f).toFloat()

                linePagerIndicator.lineWidth = DimensionUtils.dp2px(this@MyAppointmentActivity, 15.0f).toFloat()

                linePagerIndicator.roundRadius = DimensionUtils.dp2px(this@MyAppointmentActivity, 2.0f).toFloat()

                linePagerIndicator.startInterpolator = AccelerateInterpolator()

                linePagerIndicator.endInterpolator = DecelerateInterpolator(2.0f)

                linePagerIndicator.setColors(ContextCompat.getColor(this@MyAppointmentActivity.mContext, R.color.color_blue))

                return linePagerIndicator
            }

            // Read from tabAdapter so the navigator and the pager agree on the page count.
            override fun getCount(): Int = tabAdapter.count


            override fun getTitleView(context: Context, position: Int): IPagerTitleView {

                val colorTransitionPagerTitleView = object : ColorTransitionPagerTitleView(this@MyAppointmentActivity.mContext) {

                    // This is the scale a title reaches when fully left. At 1.0, both formulas
                    // below give 1 for every percent, so titles never resize. With 0.8, onEnter at
                    // 0.5 gives 0.8 + 0.2 * 0.5 = 0.9, and onLeave at 0.5 gives -0.2 * 0.5 + 1 =
                    // 0.9.
                    var mMinScale = 1.0f

                    override fun onSelected(index: Int, totalCount: Int) {

                        super.onSelected(index, totalCount)
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        scaleX = (mMinScale - 1.0f) * leavePercent + 1.0f
                        scaleY = (mMinScale - 1.0f) * leavePercent + 1.0f
                    }
                }

                colorTransitionPagerTitleView.setPadding(dp2px(this@MyAppointmentActivity.mContext, 22f), 0, dp2px(this@MyAppointmentActivity.mContext, 22f), 0)

                colorTransitionPagerTitleView.normalColor = getColor(this@MyAppointmentActivity.mContext, R.color.color_text_3)

                colorTransitionPagerTitleView.selectedColor = getColor(this@MyAppointmentActivity.mContext, R.color.color_blue)

                colorTransitionPagerTitleView.text = tabAdapter.getPageTitle(position)

                colorTransitionPagerTitleView.textSize = 16f

                val paint = colorTransitionPagerTitleView.paint

                // Fake bold on the paint thickens the glyphs without needing a bold typeface.
                paint.isFakeBoldText = true

                // position is captured for each title view, so a tap switches the pager straight
                // to that page.
                colorTransitionPagerTitleView.setOnClickListener {
                    mVpDisplay.currentItem = position
                }

                return colorTransitionPagerTitleView

            }
        }

        mMagicIndicator.navigator = commonNavigator

        // Forwards the pager's scroll and selection events to the indicator, which drives the
        // onEnter and onLeave calls above.
        net.lucode.hackware.magicindicator.ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    /**
     * Finishes without setting a result.
     */
    fun onBackClick(v: View) {

        finish()

    }
}
