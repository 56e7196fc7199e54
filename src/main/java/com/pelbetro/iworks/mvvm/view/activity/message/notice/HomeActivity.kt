/*
 * Shows notices as a set of swipeable tabs, one per notice type. initData requests the type list
 * for the user's businessId. When noticeTypeList emits, setupTabs adds an "全部" entry with id 0 at
 * the front, creates one HomeFragment per type and collects the tab titles. It then builds a
 * TabAdapter for the ViewPager and a MagicIndicator navigator whose titles and indicator follow
 * the pager. The fragments list is built there and read by onScreenClick, which forwards the
 * screen action to the fragment of the page currently shown.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.notice

import android.annotation.SuppressLint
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
import com.pelbetro.iworks.bean.message.notice.NoticeTypeBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.notice.HomeFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_message_notice_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 原生通知首页
 */
@Suppress("UNUSED_PARAMETER")
class HomeActivity : BaseActivity() {

    companion object Starter {
        fun start(activity: AppCompatActivity) {
            with(activity) {
                startActivity(
                    Intent(this, HomeActivity::class.java))
            }
        }
    }

    /**
     * ViewModel
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(NoticeViewModel::class.java)
    }
    /*-----------------------------------------------------------------------*/
    /**
     * 集合
     */
    private var fragments: MutableList<BaseFragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_message_notice_home
    }

    override fun initView() {
        with(mViewModel) {
            // Null emissions are ignored. The list is copied into a mutable one because setupTabs
            // inserts the "全部" entry at the front.
            noticeTypeList.observe(this@HomeActivity, Observer {
                val value = it ?: return@Observer
                setupTabs(value.toMutableList())
            })
        }
    }

    override fun initData() {
        AppManager.getInstance().userInfoLiveData.value?.let {
            // If no user info has been loaded, no types are requested and no tabs are built.
            mViewModel.loadNoticeTypeList(mContext, it.businessId)
        }
    }

    private fun setupTabs(types: MutableList<NoticeTypeBean>) {
        // For types [A, B] this gives [全部, A, B], so there are three fragments and three titles,
        // and page 0 is the "全部" tab.
        types.add(0, NoticeTypeBean(0, "全部"))

        val titles = ArrayList<String>()
        types.forEach {
            fragments.add(HomeFragment.newInstance(it))
            // A null type name becomes an empty title, so titles stay aligned with fragments by
            // index.
            titles.add(it.noticeTypeName ?: "")
        }

        val adapter = TabAdapter(supportFragmentManager, fragments, *titles.toTypedArray())
        // The limit equals the page count (3 in the example above), so once a page's fragment is
        // created it is kept in memory rather than destroyed when the user swipes away.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = adapter

        val navigator = CommonNavigator(mContext)
        // With adjust mode off, tabs keep their own widths and scroll sideways instead of sharing
        // the screen width evenly.
        navigator.isAdjustMode = false
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return adapter.count
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // The line is 2dp high, 15dp wide and has a 2dp corner radius, all converted to
                // pixels. The accelerate and decelerate interpolators shape how its ends move
                // during a swipe.
                indicator.lineHeight = DimensionUtils.dp2px(this@HomeActivity, 2f).toFloat()
                indicator.lineWidth = DimensionUtils.dp2px(this@HomeActivity, 15f).toFloat()
                indicator.roundRadius = DimensionUtils.dp2px(this@HomeActivity, 2f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(ContextCompat.getColor(mContext, R.color.color_blue))
                return indicator
            }

            @SuppressLint("SetTextI18n")
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = object : ColorTransitionPagerTitleView(mContext) {
                    // At 1.0f both scale formulas always give 1.0; for example, with enterPercent
                    // 0.5 the result is 1.0 + 0 × 0.5 = 1.0. Setting a value below 1 would make
                    // unselected titles shrink.
                    var mMinScale = 1.0f

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, enterPercent, leftToRight)
                        // As enterPercent goes from 0 to 1, the scale grows from mMinScale up to
                        // 1.
                        scaleX = mMinScale + (1.0f - mMinScale) * enterPercent
                        scaleY = mMinScale + (1.0f - mMinScale) * enterPercent
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, leavePercent, leftToRight)
                        // As leavePercent goes from 0 to 1, the scale shrinks from 1 down to
                        // mMinScale.
                        scaleX = 1.0f + (mMinScale - 1.0f) * leavePercent
                        scaleY = 1.0f + (mMinScale - 1.0f) * leavePercent
                    }
                }
                // 22dp of padding on the left and right sets the tab spacing, because adjust mode
                // is off.
                titleView.setPadding(DimensionUtils.dp2px(mContext, 22f), 0,
                    DimensionUtils.dp2px(mContext, 22f), 0)
                titleView.normalColor = DimensionUtils.getColor(mContext, R.color.color_text_3)
                titleView.selectedColor = DimensionUtils.getColor(mContext, R.color.color_blue)
                titleView.text = adapter.getPageTitle(index)
                titleView.textSize = 16f
                val paint = titleView.paint
                // Boldness is faked on the paint, so it applies to the text without changing the
                // typeface.
                paint.isFakeBoldText = true
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Tapping a title moves the pager to that tab; the bind call below then
                        // moves the indicator to match.
                        mVpDisplay.currentItem = index
                    }
                })
                return titleView
            }
        }

        mMagicIndicator.navigator = navigator
        // Binding makes pager scrolling drive the indicator, which is what triggers the onEnter
        // and onLeave calls above.
        ViewPagerHelper.bind(mMagicIndicator, mVpDisplay)
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * 销毁回调
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    /**
     * getOrNull and the as? cast turn this into a no-op when the tabs have not been built yet or
     * the current page is not a HomeFragment.
     */
    fun onScreenClick(view: View) {
        (fragments.getOrNull(mVpDisplay.currentItem) as? HomeFragment)?.openScreen()
    }
}
