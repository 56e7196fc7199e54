/*
 * Switches between month, quarter and year pages with three text tabs and a slider underline. Each
 * tab click animates the slider's left margin to that tab's slot. Only when the animation ends
 * does the pager, which cannot be swiped, move to the matching page, so the pager follows the
 * slider. One animator reference is shared by the three handlers: starting an animation cancels
 * the previous one. onDestroyView removes the listeners before cancelling, so no callback touches
 * the view while it is being torn down.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.personal.MonthFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.personal.QuarterFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.personal.YearFragment
import com.pelbetro.iworks.widget.NoScrollViewPager

class PersonalFragment : BaseFragment() {
    companion object

    /**
     * Width of one tab slot in px: the screen width minus 73dp, divided by three with integer
     * division. For example, a 1080 px screen where 73dp comes to 219 px gives (1080 - 219) / 3 =
     * 287, so the slots start at margins 0, 287 and 574.
     */
    private val mWidth: Int by lazy {
        (getScreenWidth(mContext) - dp2px(mContext, 73f)) / 3
    }

    /**
     * The page order matches the tab titles and the indices 0, 1 and 2 that the click handlers
     * set.
     */
    private val fragments = listOf(
            MonthFragment.FACTORY.create(),
            QuarterFragment.FACTORY.create(),
            YearFragment.FACTORY.create()
    )

    private val mTabAdapter: TabAdapter by lazy {
        TabAdapter(childFragmentManager, fragments, "月", "季", "年")
    }

    /**
     * The most recently started slider animation, kept so a new click can cancel it and
     * onDestroyView can release it.
     */
    private var mAnimator: ValueAnimator? = null

    override fun getLayoutId(): Int = R.layout.fragment_statistics_achievement_personal

    override fun initData() {
        view!!.findViewById<TextView>(R.id.mTvMonth).setOnClickListener {
            val lp = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            // If the slider already sits at this slot, nothing runs and the page is not set again.
            if (lp.leftMargin != 0) {
                // Cancelling the old animator also fires its onAnimationEnd, so its page is set
                // briefly before this animation later sets page 0.
                val animator = ValueAnimator.ofInt(lp.leftMargin, 0).also { mAnimator?.cancel(); mAnimator = it }
                animator.addUpdateListener {
                    val lp2 = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                    // Each frame writes the margin and assigns the params back, which makes the
                    // slider lay out again at the new offset.
                    lp2.leftMargin = it.animatedValue as Int
                    view!!.findViewById<View>(R.id.mVSlider).layoutParams = lp2
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // The page changes only after the 300 ms slide has finished.
                        view!!.findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 0
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                animator.duration = 300L
                animator.start()
            }
        }
        view!!.findViewById<TextView>(R.id.mTvQuarter).setOnClickListener {
            val lp = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            // Same flow as the month tab, with target margin mWidth and page 1.
            if (lp.leftMargin != mWidth) {
                val animator = ValueAnimator.ofInt(lp.leftMargin, mWidth).also { mAnimator?.cancel(); mAnimator = it }
                animator.addUpdateListener {
                    val lp2 = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                    lp2.leftMargin = it.animatedValue as Int
                    view!!.findViewById<View>(R.id.mVSlider).layoutParams = lp2
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        view!!.findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 1
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                animator.duration = 300L
                animator.start()
            }
        }
        view!!.findViewById<TextView>(R.id.mTvYear).setOnClickListener {
            val lp = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
            // The third slot starts two slot widths in, for example 574 px in the case above, and
            // shows page 2.
            if (lp.leftMargin != mWidth * 2) {
                val animator = ValueAnimator.ofInt(lp.leftMargin, mWidth * 2).also { mAnimator?.cancel(); mAnimator = it }
                animator.addUpdateListener {
                    val lp2 = view!!.findViewById<View>(R.id.mVSlider).layoutParams as LinearLayout.LayoutParams
                    lp2.leftMargin = it.animatedValue as Int
                    view!!.findViewById<View>(R.id.mVSlider).layoutParams = lp2
                }
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        view!!.findViewById<NoScrollViewPager>(R.id.mVpDisplay).currentItem = 2
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                animator.duration = 300L
                animator.start()
            }
        }
    }

    override fun initView() {
        // Sizes the slider to one slot. The params are assigned back so the new width takes
        // effect.
        view!!.findViewById<View>(R.id.mVSlider).layoutParams.apply {
            view!!.findViewById<View>(R.id.mVSlider).layoutParams = this.also {
                it.width = mWidth
            }
        }
        view!!.findViewById<NoScrollViewPager>(R.id.mVpDisplay).apply {
            // Swiping is off, so in this fragment only the tab clicks change pages.
            setScrollEnabled(false)
            // A limit equal to the page count keeps all three pages alive, so switching tabs does
            // not recreate them.
            offscreenPageLimit = fragments.size
            adapter = mTabAdapter

            currentItem = 0
        }
    }

    override fun onDestroyView() {
        // Listeners are removed first because cancel() would otherwise call onAnimationEnd, and
        // that handler dereferences view!! during teardown.
        mAnimator?.removeAllListeners()
        mAnimator?.removeAllUpdateListeners()
        mAnimator?.cancel()
        mAnimator = null
        super.onDestroyView()
    }
}
