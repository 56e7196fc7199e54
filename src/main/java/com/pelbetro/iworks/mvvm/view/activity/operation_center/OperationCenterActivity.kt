/*
 * Hosts a three-tab pager of article, short-video and poster pages, with a custom scrolling tab
 * strip and a filter button. start opens the screen on a chosen tab index. initData applies that
 * index only after setupTabs has attached the adapter. Pager page-change events are relayed to the
 * indicator so the strip follows swipes, and selecting a page also hides the filter area on the
 * poster tab. The filter popup sends its choice to whichever article or short-video page is
 * current and visible.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.operation_center.ArticleFragment
import com.pelbetro.iworks.mvvm.view.fragment.operation_center.PosterFragment
import com.pelbetro.iworks.mvvm.view.fragment.operation_center.ShortVideoFragment
import com.pelbetro.iworks.mvvm.view.popup.CenterScreenPopup
import kotlinx.android.synthetic.main.activity_operation_center.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 运营中心（文章、短视频、海报）
 */
class OperationCenterActivity : BaseActivity() {
    /**
     * Tab index to open on, read once from the launch intent, and 0 (articles) when the extra is
     * absent. It must fall within the fragment list's indices.
     */
    private val mPosition: Int by lazy { intent.getIntExtra("position", 0) }
    /**
     * Order matters: indices 0, 1 and 2 must line up with tabTexts in setupTabs, with the
     * hard-coded index 2 in onPageSelected, and with the lookup by currentItem in onScreenClick.
     */
    private var fragments: List<BaseFragment> = arrayListOf(
            ArticleFragment.newInstance(),
            ShortVideoFragment.newInstance(),
            PosterFragment.newInstance()
    )

    companion object {
        // Stores the tab index under the same "position" key that mPosition reads.
        fun start(activity: AppCompatActivity, position: Int) {
            activity.startActivity(Intent(activity, OperationCenterActivity::class.java)
                    .putExtra("position", position))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_operation_center

    override fun initView() {
    }

    override fun initData() {
        setupTabs()
        // Set after setupTabs has given the pager its adapter, so the index applies to pages that
        // exist.
        mVpDisplay.currentItem = mPosition
    }

    private fun setupTabs() {
        val tabTexts = arrayOf("文章", "短视频", "海报")
        val adapter = TabAdapter(supportFragmentManager, fragments, *tabTexts)
        // The limit equals the page count, so the pager keeps every created page and switching
        // tabs does not rebuild them.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = adapter

        val commonNavigator = CommonNavigator(mContext)
        // With adjust mode off, each title takes its own padded width instead of splitting the
        // strip evenly.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count comes from the same adapter the pager uses, which keeps titles and
                // pages in step.
                return adapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 15dp lineWidth under each title
                // instead of matching the text width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.yOffset = DimensionUtils.dp2px(this@OperationCenterActivity, 4f).toFloat()
                indicator.lineHeight = DimensionUtils.dp2px(this@OperationCenterActivity, 2f).toFloat()
                indicator.lineWidth = DimensionUtils.dp2px(this@OperationCenterActivity, 15f).toFloat()
                indicator.roundRadius = DimensionUtils.dp2px(this@OperationCenterActivity, 2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(mContext, R.color.color_blue))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = object : ColorTransitionPagerTitleView(mContext) {
                    // Smallest scale an unselected title shrinks to; the fully selected title is
                    // drawn at scale 1.
                    var mMinScale: Float = 0.78f
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                        paint.isFakeBoldText = true
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                        paint.isFakeBoldText = false
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // Grows linearly from mMinScale to 1 as the tab enters. At enterPercent
                        // 0.5 the scale is 0.78 + 0.22 × 0.5 = 0.89.
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // Mirror of onEnter, shrinking from 1 toward mMinScale. At leavePercent
                        // 0.5 the scale is 1 − 0.22 × 0.5 = 0.89, and at 1 it reaches 0.78.
                        scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
                        scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
                    }
                }
                titleView.setPadding(dp2px(mContext, 12f), 0, dp2px(mContext, 12f), 0)
                titleView.normalColor = getColor(mContext, R.color.color_text_3)
                titleView.selectedColor = getColor(mContext, R.color.color_text_1)
                titleView.text = adapter.getPageTitle(index)
                titleView.textSize = 18f
                // Tapping a title only moves the pager; the indicator then updates through the
                // page-change listener below.
                titleView.setOnClickListener { mVpDisplay.currentItem = index }
                return titleView
            }
        }
        mMagicIndicator.navigator = commonNavigator
        // Nothing else binds the indicator to the pager here, so each pager callback is relayed to
        // keep the underline and title scaling in line with swipes.
        mVpDisplay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                mMagicIndicator.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                mMagicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                mMagicIndicator.onPageSelected(position)
                // Index 2 is PosterFragment, which the filter popup's listener in onScreenClick
                // has no branch for.
                mLayoutScreen.visibility = if (position == 2) View.GONE else View.VISIBLE
            }
        })
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCloseClick(v: View) {
        // Finishes this activity and all those below it in the same task, unlike onBackClick,
        // which closes only this one.
        finishAffinity()
    }

    fun onScreenClick(v: View) {
        val popup = CenterScreenPopup(mActivity)
        // The listener looks up the current page when the choice arrives, not when the popup
        // opened. It skips a page that is not visible and any page other than the article or
        // short-video one.
        popup.setListener {
            val fragment = fragments[mVpDisplay.currentItem]
            if (fragment.isVisible) {
                if (fragment is ArticleFragment) {
                    fragment.loadArticles(it)
                }
                if (fragment is ShortVideoFragment) {
                    fragment.loadByType(it)
                }
            }
        }
        // Anchored under the filter area and shifted 64dp to the left.
        popup.showAsDropDown(mLayoutScreen, -dp2px(mContext, 64f), 0, Gravity.BOTTOM)
    }

}
