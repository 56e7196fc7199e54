/*
 * Shows an online classroom home screen with a banner carousel above two two-column grids of new
 * and hot classes. initData sets up both grids and, when user info is present, asks the view model
 * to load banners and home data. initView subscribes to the view model's LiveData, so results
 * refill the shared lists and switch between the content and empty layouts. Banner results go
 * through a nested observer that builds the pager adapter, the indicator and auto-scroll. onResume
 * and onStop restart or stop auto-scroll only when the indicator is visible.
 */
package com.pelbetro.iworks.mvvm.view.activity.online_classroom

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.initGridLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.BannerBean
import com.pelbetro.iworks.bean.online_classroom.ClassesBean
import com.pelbetro.iworks.bean.online_classroom.HomeBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.online_classroom.BannerAdapter
import com.pelbetro.iworks.mvvm.view.adapter.online_classroom.HomeAdapter
import com.pelbetro.iworks.mvvm.viewmodel.OnlineClassroomViewModel
import kotlinx.android.synthetic.main.activity_online_classroom.*

class OnlineClassRoomActivity : BaseActivity() {

    // NewInstanceFactory builds the view model reflectively, so OnlineClassroomViewModel needs a
    // no-argument constructor; lazy defers creation until first use.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OnlineClassroomViewModel::class.java)
    }

    // These lists are handed by reference to the adapters, so they are cleared and refilled in
    // place rather than reassigned, and the adapters pick up changes through notifyDataSetChanged.
    private val newClasses = mutableListOf<ClassesBean>()
    private val hotClasses = mutableListOf<ClassesBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_online_classroom
    }

    override fun initView() {
        mViewModel.bannerList.observe(this, BannerObserver(activity = this@OnlineClassRoomActivity))
        mViewModel.home.observe(this, object : Observer<HomeBean> {
            override fun onChanged(bean: HomeBean?) {
                // A null emission is ignored, leaving the previous lists and visibility as they
                // were.
                if (null != bean) {
                    newClasses.clear()
                    newClasses.addAll(bean.news)
                    mNewAdapter.notifyDataSetChanged()

                    hotClasses.clear()
                    hotClasses.addAll(bean.hots)
                    mHotAdapter.notifyDataSetChanged()

                    // The empty layout appears only when both lists are empty; one non-empty list
                    // keeps the content visible.
                    if (newClasses.isEmpty() && hotClasses.isEmpty()) {
                        mLayoutContent.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLayoutContent.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun initData() {
        mLvNew.initGridLayoutManager(
            2,
            null,
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                // Each grid cell gets a top offset of 12dp converted to pixels, with nothing on
                // the sides or bottom.
                override fun getRect(position: Int): Rect {
                    val halfDivider = dp2px(mContext, 12f)
                    return Rect(0, halfDivider, 0, 0)
                }
            })
        ).setNestedScrollingDisabled().setAdapter(mNewAdapter)

        mLvHot.initGridLayoutManager(
            2,
            null,
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    val halfDivider = dp2px(mContext, 12f)
                    return Rect(0, halfDivider, 0, 0)
                }
            })
        ).setNestedScrollingDisabled().setAdapter(mHotAdapter)

        // With no current user info value, no load is started and the screen keeps its layout's
        // initial state.
        AppManager.getInstance().userInfoLiveData.value?.apply {
            mViewModel.loadBanners(mContext, businessId, id, depId)
            mViewModel.loadHome(mContext, businessId, id, depId)
        }
    }

    fun onBackClick(v: View) {
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity.
        finishAffinity()
    }

    fun onHotAllClick(v: View) {
        // The code passed to ClassesActivity picks the list: 2 here for hot and 1 in onNewAllClick
        // for new.
        ClassesActivity.start(mActivity, 2)
    }

    fun onNewAllClick(v: View) {
        ClassesActivity.start(mActivity, 1)
    }

    override fun onResume() {
        super.onResume()
        //开始轮播
        if (mPivIndicator != null && mPivIndicator.visibility == View.VISIBLE) {
            mVpDisplay?.setInterval(5000)
            mVpDisplay?.startAutoScroll(5000)
        }
    }

    override fun onStop() {
        super.onStop()
        //结束轮播
        if (mPivIndicator != null && mPivIndicator.visibility == View.VISIBLE) {
            mVpDisplay?.stopAutoScroll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    // Held as an observer of the banner LiveData; it reaches the activity's views through the
    // reference it is given.
    private class BannerObserver(private val activity: OnlineClassRoomActivity) : Observer<List<BannerBean>?> {
        override fun onChanged(t: List<BannerBean>?) {
            showBanners(t)
        }

        private fun showBanners(list: List<BannerBean>?) {
            if (null != list) {
                // A null list changes nothing, and an empty list hides the whole banner area.
                if (list.isEmpty()) {
                    activity.mLayoutBanner.visibility = View.GONE
                } else {
                    activity.mLayoutBanner.visibility = View.VISIBLE
                    activity.mVpDisplay.adapter = BannerAdapter(activity, list)
                    activity.mPivIndicator.count = list.size
                    if (list.size > 1) {
                        activity.mPivIndicator.visibility = View.VISIBLE
                        //设置当前选中项
                        val startValue = list.size * 1000
                        activity.mPivIndicator.setSelection(startValue % list.size)

                        //设置ViewPager Pager 之间的间距
                        activity.mVpDisplay.pageMargin = DimensionUtils.dp2px(activity, 12f)
                        //设置Pager滑动时间参数
                        activity.mVpDisplay.setAutoScrollDurationFactor(5.0)
                        //设置ViewPage缓存区宽度
                        activity.mVpDisplay.offscreenPageLimit = 3
                        //设置当前选中项
                        activity.mVpDisplay.currentItem = startValue
                        //开始轮播
                        activity.mVpDisplay.interval = 5000
                        activity.mVpDisplay.startAutoScroll(5000)
                    } else {
                        activity.mPivIndicator.visibility = View.GONE
                    }
                    // 监听Item的切换,更换indictor index的位置index
                    activity.mVpDisplay.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {}
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                        override fun onPageSelected(position: Int) {
                            activity.mPivIndicator.setSelection(position % list.size)
                        }
                    })
                }
            }
        }
    }

    // The adapters are bound to the shared lists and are created the first time initData or a home
    // observer touches them.
    private val mNewAdapter by lazy { HomeAdapter(context = mContext, data = newClasses) }
    private val mHotAdapter by lazy { HomeAdapter(context = mContext, data = hotClasses) }

    // Callers open this screen through start, passing the activity that launches it.
    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, OnlineClassRoomActivity::class.java))
        }
    }
}
