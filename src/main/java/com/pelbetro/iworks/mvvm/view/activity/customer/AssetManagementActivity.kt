/*
 * Shows a customer's assets in tabs, one per product type, with a keyword search and a month
 * filter that reach every tab at once. initData asks the view model to load product types, and the
 * observer set in initView hands the resulting list to setupTabs. setupTabs adds an "all" entry,
 * builds one AssetManagementFragment per type for the pager, and binds a scrolling title strip to
 * it. The search, clear and month-pick handlers walk the shared fragments list and push the same
 * filter into each page. The customer id comes from the "id" extra that start puts on the intent.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo

import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductTypeBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.customer.AssetManagementFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_customer_asset_management.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class AssetManagementActivity : BaseActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }
    /**
     * Falls back to 0 when the activity is launched without the "id" extra, and is passed
     * unchanged to every tab fragment.
     */
    private val mId by lazy { intent.getIntExtra("id", 0) }
    /**
     * Filled only by setupTabs. The handlers cast each element to AssetManagementFragment, so
     * nothing else may be added here.
     */
    private val fragments = mutableListOf<BaseFragment>()
    private var calendarDialog: DatePickerDialog? = null
    /**
     * Holds the first day of the chosen month at midnight and preselects that date the next time
     * the dialog opens.
     */
    private var selectedDate: Calendar? = null

    override fun getLayoutId() = R.layout.activity_customer_asset_management

    override fun initView() {
        // A null emission is ignored. Each non-null list appends a new set of fragments, because
        // setupTabs adds to fragments without clearing it.
        mViewModel.getProductTypeList().observe(this, Observer {
            it?.let { setupTabs(it as MutableList<ProductTypeBean>) }
        })
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This only shows or hides the clear icon and starts no search. Searching waits
                // for the IME search action.
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

        })
        mEtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Empty text becomes null, the same value onDeleteClick sends, so fragments see a
                // single form for "no keyword".
                val keyword = mEtSearch.getTextContent().takeUnless { it.isNullOrEmpty() }
                ShareHelper.hideSoftKeyboard(mEtSearch)
                fragments.forEach {
                    (it as AssetManagementFragment).loadByKeyword(keyword)
                }
            }
            // Returning false leaves the editor's default handling of the action in place.
            return@setOnEditorActionListener false
        }
    }

    override fun initData() {
        mViewModel.loadProductTypes(mContext)
    }

    private fun setupTabs(typeList: MutableList<ProductTypeBean>) {
        // Leading "all" tab
        typeList.add(0, ProductTypeBean(-1, "全部"))
        val titles = mutableListOf<String>()
        for (x in 0 until typeList.size) {
            fragments.add(AssetManagementFragment.newInstance(mId, typeList[x]))
            // A null name becomes an empty title, so titles stays index-aligned with fragments and
            // the adapter.
            titles.add(typeList[x].name ?: "")
        }

        val adapter = TabAdapter(supportFragmentManager, fragments, *titles.toTypedArray())

        // Keeps every page alive. For example, 4 types plus "all" give 5 pages and a limit of 5,
        // so no fragment is dropped when filters are applied.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = adapter

        val commonNavigator = CommonNavigator(mContext)
        // With adjust mode off, titles keep their natural width and the strip scrolls instead of
        // dividing the width evenly.
        commonNavigator.isAdjustMode = false
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = adapter.count

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws a line of the fixed 15dp lineWidth under each title, whatever
                // the title's width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = DimensionUtils.dp2px(this@AssetManagementActivity, 2f).toFloat()
                indicator.lineWidth = DimensionUtils.dp2px(this@AssetManagementActivity, 15f).toFloat()
                indicator.roundRadius = DimensionUtils.dp2px(this@AssetManagementActivity, 2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(this@AssetManagementActivity.mContext, R.color.color_blue))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val pagerTitleView = object : ColorTransitionPagerTitleView(this@AssetManagementActivity.mContext) {
                    // At 1.0 the scale formulas in onEnter and onLeave always give 1.0 (1.0 + 0 ×
                    // percent). A value such as 0.8 would give 0.9 when a title is half entered.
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
                        // This mirrors onEnter. At leavePercent 0.25 the scale equals the value
                        // onEnter gives at enterPercent 0.75.
                        scaleX = mMinScale + (1.0f - mMinScale) * (1.0f - leavePercent)
                        scaleY = mMinScale + (1.0f - mMinScale) * (1.0f - leavePercent)
                    }
                }
                pagerTitleView.setPadding(dp2px(this@AssetManagementActivity.mContext, 22f), 0, dp2px(this@AssetManagementActivity.mContext, 22f), 0)
                pagerTitleView.normalColor = getColor(this@AssetManagementActivity.mContext, R.color.color_text_3)
                pagerTitleView.selectedColor = getColor(this@AssetManagementActivity.mContext, R.color.color_blue)
                // The title comes from the adapter, which was built from titles, so it matches the
                // "all" entry and the type names in order.
                pagerTitleView.text = adapter.getPageTitle(index)
                pagerTitleView.textSize = 16f
                pagerTitleView.paint.isFakeBoldText = true
                pagerTitleView.setOnClickListener {
                    mVpDisplay.currentItem = index
                }
                return pagerTitleView
            }

        }
        mMagicIndicator.navigator = commonNavigator
        // Links pager scrolling and page changes to the indicator, so onEnter and onLeave receive
        // the swipe progress.
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    fun onCalendarClick(v: View) {
        // Each click builds a new dialog and overwrites the field, so onDestroy can dismiss only
        // the latest one.
        calendarDialog = DatePickerDialog(mContext, false)
        selectedDate?.run {
            calendarDialog?.getPickerOptions()?.date = this
        }
        calendarDialog?.setOnDateSelectedListener {
            // The picked time is copied into a fresh Calendar, then cut back to the 1st of the
            // month at midnight.
            selectedDate = Calendar.getInstance()
            selectedDate!!.timeInMillis = it.timeInMillis
            selectedDate!!.set(Calendar.DAY_OF_MONTH, 1)
            selectedDate!!.set(Calendar.HOUR_OF_DAY, 0)
            selectedDate!!.set(Calendar.MINUTE, 0)
            selectedDate!!.set(Calendar.SECOND, 0)
            // Calendar.MONTH is zero-based, so plus(1) sends the month people use. For example,
            // picking March gives MONTH 2, which becomes "3".
            fragments.forEach {
                (it as AssetManagementFragment).loadByDateRange(selectedDate!!.get(Calendar.YEAR).toString(), selectedDate!!.get(Calendar.MONTH).plus(1).toString())
            }
        }
        calendarDialog?.show()
    }

    fun onDeleteClick(v: View) {
        // Clearing the text fires onTextChanged, which hides mIvDelete.
        mEtSearch.setText(null)
        mEtSearch.clearFocus()
        ShareHelper.hideSoftKeyboard(mEtSearch)
        fragments.forEach {
            (it as AssetManagementFragment).loadByKeyword(null)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps an open dialog's window from outliving the activity.
        calendarDialog?.dismiss()
        mViewModel.clear()
    }

    companion object {
        /**
         * Stores the id under the "id" key that mId reads.
         */
        fun start(activity: AppCompatActivity, mId: Int) {
            activity.startActivity(Intent(activity, AssetManagementActivity::class.java).putExtra("id", mId))
        }
    }
}
