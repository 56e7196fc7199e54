/*
 * Shows a two-column grid of short videos that loads page by page through OperationCenterViewModel
 * and draws whatever its shortVideo LiveData delivers. The observer set up in initView replaces
 * the list when page 1 arrives and appends for any later page. Pull-to-refresh asks for page 1,
 * and scrolling to the bottom asks for the next page. initData sets up the grid and sends the
 * first request. Every request uses the shared sortBy value and goes out only when AppManager's
 * user info LiveData holds a value.
 */
package com.pelbetro.iworks.mvvm.view.fragment.operation_center

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ShortVideoItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.operation_center.ShortVideoAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.fragment_operation_center_short_video.*

class ShortVideoFragment : BaseFragment() {
    // The ViewModel is scoped to this fragment, and NewInstanceFactory builds it with its
    // no-argument constructor.
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[OperationCenterViewModel::class.java] }
    // The adapter is built with this same list object, so pages are written into it in place and
    // never by reassigning it.
    private var items: MutableList<ShortVideoItemBean> = arrayListOf()
    private val mAdapter by lazy { ShortVideoAdapter(mContext, this, items) }
    // Sort key sent with every request; loadByType replaces it, and later refreshes and page loads
    // keep the new value.
    private var sortBy: String = "articleCreateTime"

    companion object {
        fun newInstance() = ShortVideoFragment()
    }

    override fun getLayoutId() = R.layout.fragment_operation_center_short_video

    override fun initView() {
        mViewModel.shortVideo.observe(this, Observer {
            it?.let {
                it.pageInfos?.let {
                    // 初始页
                    if (it.pageNum == 1) {
                        // Page 1 replaces everything and scrolls back to the top, whether it came
                        // from the first load, a refresh or a sort change.
                        items.clear()
                        items.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                        mSvScroll.scrollTo(0, 0)
                        // An empty first page hides the grid and shows the no-data layout instead.
                        if (items.isEmpty()) {
                            mLvDisplay.visibility = View.GONE
                            mLayoutNoData.visibility = View.VISIBLE
                        } else {
                            mLvDisplay.visibility = View.VISIBLE
                            mLayoutNoData.visibility = View.GONE
                        }
                        // Returning here stops the first page from also running through the append
                        // branch below.
                        return@Observer
                    }
                    // 加载更多
                    val startIndex = items.size
                    items.addAll(it.list)
                    // For example, with 20 items and a page of 10, startIndex is 20 and positions
                    // 20 to 29 are reported as inserted.
                    mAdapter.notifyItemRangeInserted(startIndex, it.list.size)
                    mAdapter.notifyItemRangeChanged(startIndex, it.list.size)
                }
            }
        })
        mLayoutRefresh.setOnRefreshListener {
            // 获取用户信息
            AppManager.getInstance().userInfoLiveData.value?.let {
                mViewModel.loadShortVideo(
                    mContext,
                    mLayoutRefresh,
                    it.businessId,
                    it.id,
                    sortBy,
                    1
                )
            }
        }
        // 滑动到底部自动加载更多
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // 获取当前的pageInfo
                mViewModel.shortVideo.value?.let {
                    // If pageInfos is null, this comparison is false, so nothing more is loaded.
                    // When a page is loaded, it is the current pageNum plus one, and a missing
                    // pageNum counts as 1, so the next page is 2.
                    if (it.pageInfos?.isLastPage == false) {
                        // 如果不是最后一页
                        // 获取用户信息
                        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                            mViewModel.loadShortVideo(
                                mContext,
                                mLayoutRefresh,
                                userInfo.businessId,
                                userInfo.id,
                                sortBy,
                                (it.pageInfos?.pageNum ?: 1) + 1
                            )
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        mLvDisplay.initGridLayoutManager(
            2,
            null,
            DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    // With two spans, even positions fall in the left column and get a 16dp left
                    // margin, and odd positions get a 16dp right margin.
                    val left = when (position % 2) {
                        0 -> {
                            //左边的留 16dp
                            dp2px(mContext, 16f)
                        }
                        1 -> {
                            0
                        }
                        else -> {
                            0
                        }
                    }
                    val right = when (position % 2) {
                        0 -> {
                            0
                        }
                        1 -> {
                            dp2px(mContext, 16f)
                        }
                        else -> {
                            0
                        }
                    }
                    //底部留间隔
                    val bottom = if (position >= mAdapter.itemCount - if (mAdapter.itemCount % 2 == 0) 2 else 1) {
                        dp2px(mContext, 8f)
                    } else {
                        0
                    }
                    //顶部留间隔
                    return Rect(left, dp2px(mContext, 8f), right, bottom)
                }
            })
        ).setNestedScrollingDisabled().adapter = mAdapter
        // 请求数据
        mLayoutRefresh.isRefreshing = true
        // 获取用户信息
        AppManager.getInstance().userInfoLiveData.value?.let {
            // The refresh indicator is switched on before this first request for page 1.
            mViewModel.loadShortVideo(
                mContext,
                mLayoutRefresh,
                it.businessId,
                it.id,
                sortBy,
                1
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun loadByType(type: String) {
        // sortBy is set before the request, so this reload and every later one use the new order.
        sortBy = type
        // 显示刷新进度
        mLayoutRefresh.isRefreshing = true
        // 获取用户信息
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadShortVideo(
                mContext,
                mLayoutRefresh,
                it.businessId,
                it.id,
                sortBy,
                1
            )
        }
    }

    fun isLastPage(): Boolean {
        // Reports true while no data has arrived, so callers treat "no data yet" as "nothing more
        // to load".
        return mViewModel.shortVideo.value?.pageInfos?.isLastPage ?: true
    }

    fun getPageNum(): Int {
        return mViewModel.shortVideo.value?.pageInfos?.pageNum ?: 1
    }

    fun getSortByValue(): String {
        return sortBy
    }

}
