/*
 * Shows class categories as swipeable tabs: initData asks OnlineClassroomViewModel to load
 * category types for the current user's businessId, and the typeList observer set up in initView
 * builds the pages. initTabs adds an "all" entry at the front, creates one ClassesFragment per
 * entry with the launch type, and binds a MagicIndicator title strip to the ViewPager. onDestroy
 * calls clear on the view model.
 */
package com.pelbetro.iworks.mvvm.view.activity.online_classroom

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
import com.pelbetro.iworks.bean.online_classroom.TypeBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.online_classroom.ClassesFragment
import com.pelbetro.iworks.mvvm.viewmodel.OnlineClassroomViewModel

import kotlinx.android.synthetic.main.activity_online_classroom_classes.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class ClassesActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Stores the type under the "type" extra, which mType reads back.
         */
        fun start(activity: AppCompatActivity, type: Int) {
            activity.startActivity(Intent(activity, ClassesActivity::class.java).putExtra("type", type))
        }
    }

    /**
     * Passing this as the owner ties the view model to this activity's ViewModelStore, so it
     * survives configuration changes.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OnlineClassroomViewModel::class.java)
    }
    private val mType by lazy {
        // Falls back to 1 when the activity was started without a "type" extra.
        intent.getIntExtra("type", 1)
    }

    /**
     * Shared with TabAdapter, so fragment positions must match the title array built alongside it.
     */
    private val fragments = mutableListOf<BaseFragment>()

    /**
     * The caller passes a copy of the observed list, so the insert at index 0 does not change the
     * LiveData's value. Three loaded types give four tabs, with "all" at index 0.
     */
    private fun initTabs(list: MutableList<TypeBean>) {
        // prepend the "all" category tab
        list.add(0, TypeBean(0, "全部"))
        var tittles = mutableListOf<String>()
        for (bean in list) {
            fragments.add(ClassesFragment.newInstance(mType, bean))
            // A null name becomes an empty title, so titles stay aligned with fragments by index.
            tittles.add(bean.name ?: "")
        }
        var adapter = TabAdapter(getSupportFragmentManager(), fragments, *tittles.toTypedArray())
        // Setting the limit to the page count keeps every page's fragment alive while swiping.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.setAdapter(adapter)

        var commonNavigator = CommonNavigator(mContext)
        // With adjust mode off, each title keeps its own width and the strip scrolls instead of
        // spreading tabs across the screen.
        commonNavigator.setAdjustMode(false)
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return adapter.count
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                var indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the underline at the fixed 15dp lineWidth set below instead
                // of the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.lineHeight = DimensionUtils.dp2px(this@ClassesActivity, 2f).toFloat()
                indicator.lineWidth = DimensionUtils.dp2px(this@ClassesActivity, 15f).toFloat()
                indicator.roundRadius = DimensionUtils.dp2px(this@ClassesActivity, 2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(mContext, R.color.color_blue))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                var titleView = object : ColorTransitionPagerTitleView(mContext) {

                    // scale applied to the title when it is not selected
                    var mMinScale: Float = 1.0f

                    override fun onSelected(index: Int, totalCount: Int) {
                        super.onSelected(index, totalCount)
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // Scale grows from mMinScale to 1 as the page enters; with mMinScale 0.8
                        // and enterPercent 0.5 it is 0.8 + 0.2 × 0.5 = 0.9. At the current 1.0 the
                        // scale always stays 1.
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                        super.onDeselected(index, totalCount)
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // Mirrors onEnter: leavePercent 0 gives 1.0 and leavePercent 1 gives
                        // mMinScale.
                        scaleX = (mMinScale - 1.0f) * leavePercent + 1.0f
                        scaleY = (mMinScale - 1.0f) * leavePercent + 1.0f
                    }
                }
                titleView.setPadding(
                    dp2px(mContext, 22.0f),
                    0,
                    dp2px(mContext, 22.0f),
                    0
                )
                titleView.setNormalColor(getColor(mContext, R.color.color_text_3))
                titleView.setSelectedColor(getColor(mContext, R.color.color_blue))
                // The adapter was built from tittles in the same order, so index picks the
                // matching category name.
                titleView.text = adapter.getPageTitle(index)
                titleView.textSize = 16f
                var paint = titleView.paint
                // Fake bold thickens the glyphs through the paint rather than by choosing a bold
                // typeface.
                paint.setFakeBoldText(true)
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Only the pager is moved; the indicator follows through the
                        // ViewPagerHelper binding.
                        mVpDisplay.setCurrentItem(index)
                    }

                })
                return titleView
            }
        })
        mMagicIndicator.setNavigator(commonNavigator)
        // Forwards the pager's scroll and selection events to the indicator so the underline and
        // colors track swipes.
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    override fun getLayoutId() = R.layout.activity_online_classroom_classes

    override fun initView() {
        mViewModel.typeList.observe(this, Observer {
            // A null emission is ignored, leaving the screen without tabs.
            if (it != null) {
                initTabs(it.toMutableList())
            }
        })
    }

    override fun initData() {
        // If no user info is loaded yet, loadTypes is never called and no tabs are built.
        AppManager.getInstance().userInfoLiveData.value?.run {
            mViewModel.loadTypes(mContext, businessId)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCloseClick(v: View) {
        // Unlike onBackClick, this also finishes the activities below this one in the task that
        // share its affinity.
        finishAffinity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the superclass teardown.
        mViewModel.clear()
    }

}
