/*
 * Shows a paged list of notices of one type, with pull-to-refresh, load-more at the bottom and an
 * optional filter. Every load calls NoticeViewModel.loadNoticeInfo with the current user's id, the
 * type id from the arguments and screenStatus. Results arrive through the noticeInfo LiveData,
 * whose observer either replaces the list (page 1) or appends to it. ScreenActivity picks the
 * filter and returns it to onActivityResult under request code 0, and the delete button clears it.
 * Any load is skipped while no user info is present.
 */
package com.pelbetro.iworks.mvvm.view.fragment.notice

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.notice.NoticeItemBean
import com.pelbetro.iworks.bean.message.notice.NoticeTypeBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.message.notice.ScreenActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.notice.HomeAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.fragment_notice_home.*

class HomeFragment : BaseFragment() {

    private val viewModel: NoticeViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java) }

    // Created on first use from the "bean" argument that newInstance stores, so the fragment must
    // be built through newInstance.
    private val noticeTypeBean: NoticeTypeBean by lazy { arguments!!.getSerializable("bean") as NoticeTypeBean }

    // Filter sent with every load; 0 means no filter and keeps the filter bar hidden.
    private var screenStatus: Int = 0

    // The adapter shares this list instance, so it is changed in place and never reassigned.
    private var noticeItems: MutableList<NoticeItemBean> = ArrayList()
    private val adapter: HomeAdapter by lazy { HomeAdapter(mContext, noticeItems) }

    companion object {
        fun newInstance(bean: NoticeTypeBean): HomeFragment {
            val fragment = HomeFragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_notice_home
    }

    override fun initView() {
        // A null value is ignored; pageNum 1 means a fresh result, any other page is appended.
        viewModel.noticeInfo.observe(this, Observer { bean ->
            if (bean != null) {
                if (bean.pageNum == 1) {
                    noticeItems.clear()
                    noticeItems.addAll(bean.list)
                    adapter.notifyDataSetChanged()
                    // Returns to the top so a new result is not shown at the old scroll offset.
                    mSvScroll.scrollTo(0, 0)
                    if (noticeItems.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                } else {
                    // The old size is where the new page begins, e.g. 20 items plus 10 new
                    // notifies positions 20 to 29.
                    val userInfoDataSize: Int = noticeItems.size
                    noticeItems.addAll(bean.list)
                    adapter.notifyItemRangeInserted(userInfoDataSize, bean.list.size)
                    adapter.notifyItemRangeChanged(userInfoDataSize, bean.list.size)
                }
            }
        })
        // Unlike the load-more path, the refresh passes no page number.
        mLayoutRefresh.setOnRefreshListener {
            AppManager.getInstance().userInfoLiveData.value?.let {
                viewModel.loadNoticeInfo(mContext, mLayoutRefresh, it.id, noticeTypeBean.id ?: 0, screenStatus)
            }
        }
        // Loads the next page once the list is scrolled to the bottom
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // Nothing is loaded before a first page has arrived or once the last page is
                // reached; a null pageNum counts as 1, so page 2 is requested.
                viewModel.noticeInfo.value?.let { notice ->
                    if (!notice.isLastPage) {
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            viewModel.loadNoticeInfo(mContext, mLayoutRefresh, user.id, noticeTypeBean.id ?: 0, screenStatus, (notice.pageNum ?: 1) + 1)
                        }
                    }
                }

            }
        })
        mIvDelete.setOnClickListener {
            mLayoutScreen.visibility = View.GONE
            screenStatus = 0
            AppManager.getInstance().userInfoLiveData.value?.let {
                // Shows the spinner by hand, since this load is not started by a pull gesture.
                mLayoutRefresh.isRefreshing = true
                viewModel.loadNoticeInfo(mContext, mLayoutRefresh, it.id, noticeTypeBean.id ?: 0, screenStatus)
            }
        }
    }

    override fun initData() {
        // Clearing the animator means the range notifications for appended pages do not animate.
        mLvDisplay.setItemAnimator(null)
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Each item gets a 12dp margin on its left, right and bottom, and only position 0
                // gets a 12dp top margin, so adjacent cards end up 12dp apart.
                return Rect(DimensionUtils.dp2px(mContext, 12f), if (position == 0) DimensionUtils.dp2px(mContext, 12f) else 0, DimensionUtils.dp2px(mContext, 12f), DimensionUtils.dp2px(mContext, 12f))
            }
        }))
                .setNestedScrollingDisabled().setAdapter(adapter)
        // First load when the data is initialised; it uses the current filter, which starts at 0.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mLayoutRefresh.isRefreshing = true
            viewModel.loadNoticeInfo(mContext, mLayoutRefresh, it.id, noticeTypeBean.id ?: 0, screenStatus)
        }
    }

    fun openScreen() {
        // Request code 0 is the one onActivityResult checks for.
        ScreenActivity.start(mActivity, this, screenStatus, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // Assumes a result of RESULT_OK always comes with an Intent.
            val status: Int = data!!.getIntExtra("status", 0)
            val name: String? = data.getStringExtra("name")
            // Choosing the same filter again does not reload.
            if (screenStatus == status) {
                return
            }
            screenStatus = status
            if (screenStatus != 0) {
                mLayoutScreen.visibility = View.VISIBLE
                // Shows the chosen filter's name in the bar.
                mTvScreen.text = "筛选 : $name"
            } else {
                mLayoutScreen.visibility = View.GONE
            }
            AppManager.getInstance().userInfoLiveData.value?.let {
                mLayoutRefresh.isRefreshing = true
                viewModel.loadNoticeInfo(mContext, mLayoutRefresh, it.id, noticeTypeBean.id ?: 0, screenStatus)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's state when the fragment is destroyed.
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
