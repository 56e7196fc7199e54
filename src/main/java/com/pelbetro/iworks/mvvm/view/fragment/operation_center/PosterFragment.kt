/*
 * Shows a paged list of posters for the locally stored user, fed by the poster LiveData of a
 * fragment-scoped OperationCenterViewModel. Requests go through viewModel.loadPoster with the
 * user's businessId and id and a page number. The observer reads paging from the nullable
 * pageInfos and the items from posterData, then replaces or appends to the posters list that the
 * adapter shares. Pull-to-refresh and the first load request page 1, and reaching the bottom
 * requests the next page unless the last one was reached. getCodeImageUrl exposes the card's code
 * image from the latest result.
 */
package com.pelbetro.iworks.mvvm.view.fragment.operation_center

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.PosterDataBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.operation_center.PosterAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import kotlinx.android.synthetic.main.fragment_operation_center_poster.*

class PosterFragment: BaseFragment() {

    companion object {

        fun newInstance(): PosterFragment{
            return PosterFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_operation_center_poster
    }

    private val viewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }
    private var posters: MutableList<PosterDataBean> = arrayListOf()
    // The adapter shares the posters list and also receives this fragment.
    private val adapter: PosterAdapter by lazy { PosterAdapter(mContext, this, posters)}

    override fun initView() {
        viewModel.poster.observe(this, Observer {
            it?.run {
                // The list is replaced only when pageInfos exists and its pageNum is 1; a result
                // without pageInfos is appended instead.
                if (this.pageInfos != null && this.pageInfos!!.pageNum == 1) {
                    posters.clear()
                    posters.addAll(this.posterData)
                    adapter.notifyDataSetChanged()
                    mSvScroll.scrollTo(0, 0)
                    if (posters.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                } else {
                    // For example, with 4 posters held and 3 arriving, positions 4 to 6 are
                    // announced as inserted.
                    var startPosition = posters.size
                    posters.addAll(this.posterData)
                    adapter.notifyItemRangeInserted(startPosition, this.posterData.size)
                    adapter.notifyItemRangeChanged(startPosition, this.posterData.size)
                }
            }
        })
        mLayoutRefresh.setOnRefreshListener {
            AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
                viewModel.loadPoster(mContext, mLayoutRefresh, this.businessId, this.id,1)
            }

        }
        mSvScroll.setOnScrollToBottonListener {
            viewModel.poster.value?.run poster@{
                // No further page is requested when pageInfos is null, since the last page cannot
                // be known.
                if (this.pageInfos != null && !this.pageInfos!!.isLastPage) {
                    AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
                        // The next page is the last pageNum plus one, and a null pageNum counts as
                        // 1.
                        viewModel.loadPoster(mContext, mLayoutRefresh, this.businessId, this.id, (this@poster.pageInfos!!.pageNum ?: 1) + 1)
                    }
                }
            }
        }
    }

    override fun initData() {

        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider{
            override fun getRect(position: Int): Rect {
                // Adds a 20dp gap between posters and below the last one, with none above the
                // first. With 3 items, item 0 gets top 0, items 1 and 2 get top 20dp, and only
                // item 2 gets a bottom gap.
                val height = DimensionUtils.dp2px(mContext, 20f).toInt()
                return Rect(0, if (position == 0) 0 else height, 0, if (position == adapter.itemCount - 1) height else 0)
            }
        })).setNestedScrollingDisabled().setAdapter(adapter)
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
            viewModel.loadPoster(mContext, mLayoutRefresh, this.businessId, this.id, 1)
        }
    }

    fun getCodeImageUrl(): String {
        // Returns an empty string when there is no result yet, no card, or no code image.
        return viewModel.poster.value?.card?.appletsCodeImg?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
