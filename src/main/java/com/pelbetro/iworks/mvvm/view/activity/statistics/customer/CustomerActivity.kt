/*
 * Shows three statistics pages (day, week, month) in a pager with scrolling turned off, so the
 * three tab labels drive page changes. Each label tap animates a slider bar's left margin to that
 * tab's slot and, when the animation ends, switches the pager to the matching page. The slider's
 * width and its target margins all come from mWidth, so margins 0, mWidth and 2 × mWidth stand for
 * pages 0, 1 and 2. initView sizes the slider and sets up the pager; initData wires the three
 * taps.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.customer

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.DayFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.MonthFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.customer.WeekFragment
import kotlinx.android.synthetic.main.activity_statistics_customer.*

class CustomerActivity : BaseActivity() {

    // Width of one tab: screen width minus 73dp, shared by the three tabs
    private val mWidth by lazy {
        (getScreenWidth(mContext) - dp2px(mContext, 73f)) / 3
    }

    // The list order fixes the page index: Day is 0, Week is 1, Month is 2. The click handlers set
    // currentItem to these numbers, and the adapter titles follow the same order.
    private val fragments = listOf<BaseFragment>(
            DayFragment.newInstance(),
            WeekFragment.newInstance(),
            MonthFragment.newInstance()
    )

    private val mTabAdapter by lazy {
        TabAdapter(supportFragmentManager, fragments, "日", "周", "月")
    }

    override fun getLayoutId() = R.layout.activity_statistics_customer

    override fun getStatusBarColorRes() = R.color.color_light_gray

    override fun initView() {
        // The changed params are assigned back to the view so that it applies the new width.
        with(mVSlider.layoutParams) {
            width = mWidth
            mVSlider.layoutParams = this
        }

        with(mVpDisplay) {
            setScrollEnabled(false)
            // A limit equal to the page count keeps every fragment around when another page is
            // shown.
            offscreenPageLimit = fragments.size
            adapter = mTabAdapter
            currentItem = 0
        }
    }

    override fun initData() {

        mTvDay.setOnClickListener {
            // Reading the current margin lets the slide start from wherever the slider sits now.
            val oldMargin = (mVSlider.layoutParams as LinearLayout.LayoutParams).leftMargin
            // A margin of 0 means the day slot is already reached, so nothing animates and the
            // page is not set again.
            if (oldMargin != 0) {
                ValueAnimator.ofInt(oldMargin, 0).apply {

                    // On each frame the animated int becomes leftMargin, and the params are
                    // reassigned so the slider is laid out again.
                    addUpdateListener {
                        (mVSlider.layoutParams as LinearLayout.LayoutParams).let { params ->
                            params.leftMargin = (it.animatedValue as Int)
                            mVSlider.layoutParams = params
                        }
                    }

                    addListener(object : Animator.AnimatorListener {

                        override fun onAnimationRepeat(animation: Animator?) {}

                        // The page switch waits for the slide to end, so the new page appears
                        // about 300 ms after the tap.
                        override fun onAnimationEnd(animation: Animator?) {
                            mVpDisplay.currentItem = 0
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}

                    })

                    duration = 300
                    start()
                }
            }
        }

        mTvWeek.setOnClickListener {
            val oldMargin = (mVSlider.layoutParams as LinearLayout.LayoutParams).leftMargin
            // Example: on a 1080 px wide screen at 3 px per dp, 73 dp is 219 px, so mWidth = (1080
            // − 219) / 3 = 287. The week target margin is then 287 px.
            if (oldMargin != mWidth) {
                ValueAnimator.ofInt(oldMargin, mWidth).apply {

                    addUpdateListener {
                        (mVSlider.layoutParams as LinearLayout.LayoutParams).let { params ->
                            params.leftMargin = (it.animatedValue as Int)
                            mVSlider.layoutParams = params
                        }
                    }

                    addListener(object : Animator.AnimatorListener {

                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationEnd(animation: Animator?) {
                            mVpDisplay.currentItem = 1
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}

                    })

                    duration = 300
                    start()
                }
            }
        }

        mTvMonth.setOnClickListener {
            val oldMargin = (mVSlider.layoutParams as LinearLayout.LayoutParams).leftMargin
            // With the same numbers, the month target is 574 px. Integer division can leave a few
            // pixels to the right of the slider's last slot.
            if (oldMargin != mWidth * 2) {
                ValueAnimator.ofInt(oldMargin, mWidth * 2).apply {

                    addUpdateListener {
                        (mVSlider.layoutParams as LinearLayout.LayoutParams).let { params ->
                            params.leftMargin = (it.animatedValue as Int)
                            mVSlider.layoutParams = params
                        }
                    }

                    addListener(object : Animator.AnimatorListener {

                        override fun onAnimationRepeat(animation: Animator?) {}

                        override fun onAnimationEnd(animation: Animator?) {
                            mVpDisplay.currentItem = 2
                        }

                        override fun onAnimationCancel(animation: Animator?) {}
                        override fun onAnimationStart(animation: Animator?) {}

                    })

                    duration = 300
                    start()
                }
            }
        }

    }

    fun onBackClick(v: View) {
        finish()
    }

    companion object {

        /**
         * Uses an explicit intent with no extras, so this screen needs no input from the caller.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, CustomerActivity::class.java))
        }

    }

}
