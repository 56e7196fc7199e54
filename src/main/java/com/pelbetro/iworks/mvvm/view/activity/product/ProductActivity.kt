/*
 * Shows product types as swipeable tabs, each page a ProductFragment filtered by one type.
 * initData asks the view model to load the types, and initView observes its list; each non-null
 * delivery runs setupTabs. setupTabs builds the fragments, a TabAdapter for the ViewPager and a
 * MagicIndicator navigator whose titles and underline follow the pager. onDestroy calls the view
 * model's clear.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductTypeBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.product.ProductFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import kotlinx.android.synthetic.main.activity_product.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 产品 activity
 */
class ProductActivity : BaseActivity() {

    /**
     * Created lazily on first use. Getting it through a ViewModelProvider scoped to this activity
     * returns the same instance for the activity's lifetime, and NewInstanceFactory builds it with
     * its no-argument constructor.
     */
    private val viewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * Holds the pages that setupTabs appends, one per product type, and shares them with the
     * TabAdapter.
     */
    private val fragments = mutableListOf<BaseFragment>()

    companion object Starter {
        // Launches the screen with no extras, so the tab list comes only from the view model.
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, ProductActivity::class.java)

            activity.startActivity(intent)
        }
    }

    private fun setupTabs(productTypeList: MutableList<ProductTypeBean>){
        mMagicIndicator.visibility = View.VISIBLE

        // Inserts an "all" tab with id -1 at index 0, so the first page is always the unfiltered
        // list. This mutates the list passed in, a copy of the delivered one.
        productTypeList.add(0, ProductTypeBean(-1, "全部"))

        // 产品类型
        val tabTitles = mutableListOf<String>()

        // Each type, including the inserted "all" entry, becomes one page, and its title goes at
        // the same index. A null name gives an empty title.
        productTypeList.forEach {
            val fragment = ProductFragment.newInstance(it)
            fragments.add(fragment)

            val title = it.name ?: ""
            tabTitles.add(title)
        }

        val tabAdapter = TabAdapter(
            supportFragmentManager,
            fragments,
            *tabTitles.toTypedArray()
        )

        // Setting the limit to the page count keeps every fragment alive, so switching tabs does
        // not recreate them.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = tabAdapter

        // 设置tab
        val commonNavigator = CommonNavigator(mContext)
        // With adjust mode off, titles keep their own widths and the strip scrolls rather than
        // splitting the screen evenly.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return tabAdapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth: a 15dp by 2dp bar with 2dp
                // rounded ends, whatever the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DimensionUtils.dp2px(this@ProductActivity, 2f).toFloat()
                indicator.lineWidth = DimensionUtils.dp2px(this@ProductActivity, 15f).toFloat()
                indicator.roundRadius = DimensionUtils.dp2px(this@ProductActivity, 2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(this@ProductActivity.mContext, R.color.color_blue))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val title = object : ColorTransitionPagerTitleView(this@ProductActivity.mContext) {

                    // With mMinScale at 1.0 both formulas below give 1.0. For example,
                    // leavePercent 0.5 gives 1 + 0 × 0.5 = 1. If it were 0.9, a title half-way out
                    // would scale to 0.95.
                    var mMinScale = 1.0f

                    // These overrides only delegate, so the color change comes from
                    // ColorTransitionPagerTitleView.
                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        this.scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
                        this.scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        this.scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        this.scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }
                }

                // Adds 22dp of padding on the left and right of each title, which sets the tap
                // area and the spacing between tabs.
                title.setPadding(dp2px(this@ProductActivity.mContext, 22f), 0, dp2px(this@ProductActivity.mContext, 22f), 0)
                title.normalColor = getColor(this@ProductActivity.mContext, R.color.color_text_3)
                title.selectedColor = getColor(this@ProductActivity.mContext, R.color.color_blue)
                title.text = tabAdapter.getPageTitle(index)
                title.textSize = 16f
                title.paint.isFakeBoldText = true
                // A tap only changes the pager page. The indicator then follows through the
                // binding made below.
                title.setOnClickListener { mVpDisplay.currentItem = index }
                return title
            }
        }

        mMagicIndicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so the line and title
        // colors follow swipes.
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product
    }

    override fun initView() {
        // The observer is lifecycle-aware, so it is not called while the activity is stopped. A
        // copy is passed because setupTabs inserts into its list.
        viewModel.getProductTypeList().observe(this, Observer {
            if (it != null) {
                setupTabs(it.toMutableList())
            }
        })
    }

    override fun initData() {
        // The result is not returned here. It arrives through the LiveData observed in initView.
        viewModel.loadProductTypes(mContext)
    }

    /**
     * The (View) parameter matches what a layout's android:onClick attribute requires.
     */
    fun onBackClick(v: View) {
        this.finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Called after super.onDestroy, when the activity itself is torn down.
        viewModel.clear()
    }

    /**
     * 我预约的
     */
    fun onMyAppointmentClick(v: View) {
        // Opens the user's appointments screen from this activity.
        MyAppointmentActivity.start(mActivity)
    }
}
