/*
 * Shows clock-in statistics as two pages, a day fragment and a month fragment, in a pager whose
 * swiping is turned off. The page changes only through onDayClick and onMonthClick. A slider view
 * under the tabs marks the chosen tab, and its left margin is the only record of the selection: 0
 * means the day page and mWidth means the month page. Each click handler animates that margin to
 * the other end over 300 ms and switches the pager page only when the animation ends.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.clockin

import com.alnonor.frame.extend.DimensionUtils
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
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.DayFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin.MonthFragment
import com.pelbetro.iworks.widget.WrappingViewPager

class ClockinActivity : BaseActivity() {
    /**
     * Order matters: index 0 is the day page and index 1 the month page, matching the currentItem
     * values the click handlers set.
     */
    private val fragments: List<BaseFragment> = listOf(DayFragment.newInstance(), MonthFragment.newInstance())

    /**
     * Width of one tab slot in pixels, with integer division. For example, a 1080px screen where
     * 73dp comes to 219px gives (1080 - 219) / 2 = 430. The same value is the slider's left margin
     * while the month tab is selected.
     */
    private val mWidth by lazy {
        (DimensionUtils.getScreenWidth(this) - DimensionUtils.dp2px(this, 73f)) / 2
    }

    private val mTabAdapter by lazy {
        TabAdapter(supportFragmentManager, fragments, "日统计", "月统计")
    }

    companion object {
        fun start(activity: AppCompatActivity) =
                activity.startActivity(Intent(activity, ClockinActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_statistics_clockin
    }

    override fun initData() {

    }

    override fun initView() {
        // Sizes the slider to one tab slot before any click handler compares its margin against
        // mWidth.
        with(findViewById<View>(R.id.mVSlider)) {
            val layoutParams = layoutParams
            layoutParams.width = mWidth
            // Reassigning layoutParams, rather than only changing the object, makes the view lay
            // itself out again with the new width.
            findViewById<View>(R.id.mVSlider).layoutParams = layoutParams
        }
        findViewById<WrappingViewPager>(R.id.mVpDisplay).setPagingEnabled(false)
        // A limit equal to the fragment count keeps both pages alive, so switching tabs does not
        // recreate them.
        findViewById<WrappingViewPager>(R.id.mVpDisplay).offscreenPageLimit = fragments.size
        findViewById<WrappingViewPager>(R.id.mVpDisplay).adapter = mTabAdapter
        findViewById<WrappingViewPager>(R.id.mVpDisplay).currentItem = 0
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onDayClick(v: View) {
        (findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams)
                .let {
                    // Acts only when the slider rests exactly at the month end. If the day tab is
                    // already selected, or an animation is still moving the margin, the click does
                    // nothing.
                    if (it.leftMargin == mWidth) {
                        ValueAnimator.ofInt(mWidth, 0).apply {
                            addUpdateListener {
                                (findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams).let {
                                    // Each frame writes the animated value into the margin and
                                    // reassigns the params so the slider visibly moves.
                                    it.leftMargin = animatedValue as Int
                                    findViewById<View>(R.id.mVSlider).layoutParams = it
                                }
                            }
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {}

                                override fun onAnimationCancel(animation: Animator?) {}

                                override fun onAnimationStart(animation: Animator?) {}

                                override fun onAnimationEnd(animation: Animator?) {
                                    // The page switches only after the slide finishes, so the
                                    // pager and the slider change together.
                                    findViewById<WrappingViewPager>(R.id.mVpDisplay).currentItem = 0
                                }
                            })
                            duration = 300
                            start()
                        }
                    }
                }
    }

    fun onMonthClick(v: View) {
        (findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams)
                .let {
                    // Mirror of onDayClick: acts only when the slider rests at 0, the day end.
                    if (it.leftMargin == 0) {
                        ValueAnimator.ofInt(0, mWidth).apply {
                            addUpdateListener {
                                (findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams).let {
                                    it.leftMargin = animatedValue as Int
                                    findViewById<View>(R.id.mVSlider).layoutParams = it
                                }
                            }
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {}

                                override fun onAnimationCancel(animation: Animator?) {}

                                override fun onAnimationStart(animation: Animator?) {}

                                override fun onAnimationEnd(animation: Animator?) {
                                    findViewById<WrappingViewPager>(R.id.mVpDisplay).currentItem = 1
                                }
                            })
                            duration = 300
                            start()
                        }
                    }
                }
    }
}
