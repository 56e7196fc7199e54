/*
 * Shows three tab pages in one container and switches between them by hiding and showing child
 * fragments rather than replacing them, so each page keeps its state while hidden. The tab clicks
 * in initView and the first call in initData all go through selectTab, which also swaps the bottom
 * icons and bounces the newly chosen one through animatePulse. currentTab and tabFragments are
 * shared by selectTab and resetTabs, and resetTabs rebuilds the list so later tab switches use the
 * fresh instances.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home

import com.alnonor.frame.extend.DimensionUtils.getColor
import android.support.animation.DynamicAnimation
import android.support.animation.SpringAnimation
import android.support.animation.SpringForce
import android.view.View
import com.statusbar.util.StatusBarUtil
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_company_home.*

class CompanyHomeFragment : BaseFragment() {

    companion object Factory {
        fun newInstance(): CompanyHomeFragment {
            return CompanyHomeFragment()
        }
    }

    // Index into tabFragments: 0 is message, 1 is worktop and 2 is find, the same order the icon
    // choices in selectTab use.
    private var currentTab = 0
    private var messageFragment = MessageFragment.newInstance()
    private var worktopFragment = WorktopFragment.create()
    private var findFragment = FindFragment.newInstance()
    private var tabFragments: List<BaseFragment> = listOf(messageFragment, worktopFragment, findFragment)

    private fun createSpring(
        view: View,
        property: DynamicAnimation.ViewProperty,
        finalPosition: Float,
        stiffness: Float,
        dampingRatio: Float
    ): SpringAnimation {
        val animation = SpringAnimation(view, property)
        animation.spring = SpringForce(finalPosition).apply {
            this.stiffness = stiffness
            this.dampingRatio = dampingRatio
        }
        // Every spring starts at 0.9 whatever the view's current scale, so the icon jumps to 90%
        // and springs back to finalPosition.
        animation.setStartValue(0.9f)
        return animation
    }

    private fun animatePulse(view: View?) {
        if (view == null) return

        // A damping ratio of 0.4 is below 1, so the scale overshoots 1.0 and swings a few times
        // before it settles, which gives the bounce; X and Y share settings so the icon keeps its
        // proportions.
        val scaleX = createSpring(
            view,
            SpringAnimation.SCALE_X,
            1.0f,
            SpringForce.STIFFNESS_MEDIUM,
            0.4f
        )
        val scaleY = createSpring(
            view,
            SpringAnimation.SCALE_Y,
            1.0f,
            SpringForce.STIFFNESS_MEDIUM,
            0.4f
        )

        scaleX.start()
        scaleY.start()
    }

    private fun selectTab(index: Int) {
        // getOrNull turns an out-of-range index into null, so selectTab(3), for example, only
        // hides the current page, leaves every icon in its normal state and animates nothing.
        val currentFragment = tabFragments.getOrNull(currentTab)
        val targetFragment = tabFragments.getOrNull(index)
        val transaction = childFragmentManager.beginTransaction()

        currentFragment?.let {
            transaction.hide(it)
        }
        targetFragment?.let {
            // Each page is added the first time it is shown, tagged with its index as a string;
            // when index equals currentTab the same fragment is hidden and shown in one
            // transaction and stays visible.
            if (!it.isAdded) {
                transaction.add(R.id.mFragmentContainer, it, index.toString())
            }
            transaction.show(it)
        }
        transaction.commitAllowingStateLoss()

        mIvMessage.setImageResource(if (index == 0) R.drawable.ic_home_message_selected else R.drawable.ic_home_message_normal)
        mIvWorktop.setImageResource(if (index == 1) R.drawable.ic_home_worktop_selected else R.drawable.ic_home_worktop_normal)
        mIvFind.setImageResource(if (index == 2) R.drawable.ic_home_find_selected else R.drawable.ic_home_find_normal)

        // Only bounce the icon when the tab actually changes
        if (currentTab != index) {
            val animatedView = when (index) {
                0 -> mIvMessage
                1 -> mIvWorktop
                2 -> mIvFind
                else -> null
            }
            animatePulse(animatedView)
        }
        currentTab = index
    }

    override fun getLayoutId(): Int = R.layout.fragment_company_home

    override fun initView() {
        mLayoutMessage.setOnClickListener {
            // Returning early keeps a tap on the active tab from re-running the transaction and
            // resetting the status bar colour.
            if (currentTab == 0) return@setOnClickListener
            selectTab(0)
            StatusBarUtil.setColor(
                mActivity,
                getColor(mContext, R.color.color_light_gray),
                0
            )
        }
        mLayoutWorktop.setOnClickListener {
            if (currentTab == 1) return@setOnClickListener
            selectTab(1)
            StatusBarUtil.setColor(
                mActivity,
                getColor(mContext, R.color.color_light_gray),
                0
            )
        }
        mLayoutFind.setOnClickListener {
            if (currentTab == 2) return@setOnClickListener
            selectTab(2)
            StatusBarUtil.setColor(
                mActivity,
                getColor(mContext, R.color.white),
                0
            )
        }
    }

    override fun initData() {
        selectTab(0)

        StatusBarUtil.setColor(
            mActivity,
            getColor(mContext, R.color.color_light_gray),
            0
        )
    }

    fun refreshMessages() {
        messageFragment?.refreshMessages()
    }

    /**
     * Removes the message and find fragments and replaces them with new instances.
     */
    fun resetTabs() {
        val transaction = childFragmentManager.beginTransaction()
        if (messageFragment.isAdded) {
            transaction.remove(messageFragment)
        }
        if (findFragment.isAdded) {
            transaction.remove(findFragment)
        }
        transaction.commitAllowingStateLoss()
        // Only the new instance for the current tab is added here. selectTab adds the other the
        // next time its tab is shown.
        messageFragment = MessageFragment.newInstance()
        findFragment = FindFragment.newInstance()
        tabFragments = listOf(messageFragment, worktopFragment, findFragment)
        // Worktop at index 1 is never recreated, so nothing is added for it; while it is current,
        // neither new page is attached until its own tab is selected.
        if (currentTab == 0 || currentTab == 2) {
            childFragmentManager.beginTransaction()
                .add(R.id.mFragmentContainer, tabFragments[currentTab], currentTab.toString())
                .commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
