/*
 * Hosts three child fragments in a NoScrollViewPager with swiping turned off, so the page changes
 * only through three TextView tabs above a slider view. A tab click animates the slider's left
 * margin over 300 ms, from where it is now to 0, mWidth or 2 * mWidth. Only when that animation
 * ends does the pager move to page 0, 1 or 2. Every animator started this way is kept in
 * mAnimators so that onDestroyView can detach and cancel it. refresh() forwards a reload call to
 * each child, chosen by the child's type.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.MonthFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.QuarterFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.YearFragment
import com.pelbetro.iworks.widget.NoScrollViewPager

class TeamFragment : BaseFragment() {

    companion object {}

    // Width of each of the three tabs, also used as the slider width and step
    private val mWidth: Int by lazy { (getScreenWidth(mContext) - dp2px(mContext, 73f)) / 3 }
    /**
     * Gets one entry for each click that starts an animation. Entries are removed only in
     * onDestroyView.
     */
    private val mAnimators = mutableListOf<ValueAnimator>()
    /**
     * This list is built along with the fragment instance, and its order fixes the pager indices
     * 0, 1 and 2 that the tab handlers target.
     */
    private val fragments: List<BaseFragment> = listOf(MonthFragment.create(), QuarterFragment.getInstance(), YearFragment.getInstance())
    private val mTabAdapter: TabAdapter by lazy {
        TabAdapter(childFragmentManager, fragments, "月", "季", "年")
    }

    override fun getLayoutId() = R.layout.fragment_statistics_achievement_team

    override fun initData() {
        requireView().findViewById<TextView>(R.id.mTvMonth).setOnClickListener {
            val layoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            val marginLeft = layoutParams.leftMargin
            // If the slider is already at this tab, nothing is animated and the page is not set
            // again. The check is exact, so a slider caught mid-animation still starts a new
            // animation.
            if (marginLeft == 0) return@setOnClickListener

            // Starting from the current margin lets a click made during a running animation
            // continue from wherever the slider is. The earlier animator is not cancelled here and
            // keeps running alongside the new one.
            val valueAnimator = ValueAnimator.ofInt(marginLeft, 0)
            mAnimators.add(valueAnimator)
            valueAnimator.addUpdateListener {
                val sliderLayoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                sliderLayoutParams.leftMargin = it.animatedValue as Int

                // Reassigning layoutParams, rather than only changing leftMargin, is what makes
                // the slider lay itself out again at the new margin on each frame.
                requireView().findViewById<View>(R.id.mVSlider).layoutParams = sliderLayoutParams
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The page switches only after the slider has arrived, so the slider and the
                    // page end up matching.
                    requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 0
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            valueAnimator.duration = 300
            valueAnimator.start()
        }
        requireView().findViewById<TextView>(R.id.mTvQuarter).setOnClickListener {
            val layoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            val marginLeft = (layoutParams as LinearLayout.LayoutParams).leftMargin
            // This follows the same flow as the month tab, with a target of one tab width. For
            // example, with mWidth 287 the slider moves from 0 or 574 to 287.
            if (marginLeft == mWidth) return@setOnClickListener

            val valueAnimator = ValueAnimator.ofInt(marginLeft, mWidth)
            mAnimators.add(valueAnimator)
            valueAnimator.addUpdateListener {
                val sliderLayoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                sliderLayoutParams.leftMargin = it.animatedValue as Int

                requireView().findViewById<View>(R.id.mVSlider).layoutParams = sliderLayoutParams
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 1
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            valueAnimator.duration = 300
            valueAnimator.start()
        }
        requireView().findViewById<TextView>(R.id.mTvYear).setOnClickListener {
            val layoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            val marginLeft = (layoutParams as LinearLayout.LayoutParams).leftMargin
            // The target is two tab widths, which is the rightmost slot, e.g. 574 when mWidth is
            // 287.
            if (marginLeft == 2 * mWidth) return@setOnClickListener

            val valueAnimator = ValueAnimator.ofInt(marginLeft, 2 * mWidth)
            mAnimators.add(valueAnimator)
            valueAnimator.addUpdateListener {
                val sliderLayoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                sliderLayoutParams.leftMargin = it.animatedValue as Int

                requireView().findViewById<View>(R.id.mVSlider).layoutParams = sliderLayoutParams
            }
            valueAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 2
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            valueAnimator.duration = 300
            valueAnimator.start()
        }
    }

    override fun initView() {
        val layoutParams = requireView().findViewById<View>(R.id.mVSlider).layoutParams
        // As an example, on a 1080px-wide screen where 73dp converts to 219px, mWidth is (1080 −
        // 219) / 3 = 287, so the slider stops at 0, 287 or 574. Integer division drops any
        // remainder.
        layoutParams.width = mWidth
        requireView().findViewById<View>(R.id.mVSlider).layoutParams = layoutParams
        requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).setScrollEnabled(false)
        // A limit equal to the page count keeps all three pages within the pager's offscreen
        // range.
        requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).offscreenPageLimit = fragments.size
        requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).adapter = mTabAdapter
        requireView().findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 0
    }

    fun refresh() {
        fragments.forEach {
            // Each child type has its own reload method name, so these type checks pick the right
            // call. A child of any other type is skipped.
            if (it is MonthFragment) {
                it.refreshData()
            }
            if (it is QuarterFragment) {
                it.reloadDate()
            }
            if (it is YearFragment) {
                it.reload()
            }
        }
    }

    override fun onDestroyView() {
        mAnimators.forEach {
            // Listeners are removed before cancel() because cancelling an animator still calls
            // onAnimationEnd. Without this, that callback would set the pager page while the view
            // is being torn down.
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        // Clearing the list means a recreated view starts with no leftover animators.
        mAnimators.clear()
        super.onDestroyView()
    }

}
