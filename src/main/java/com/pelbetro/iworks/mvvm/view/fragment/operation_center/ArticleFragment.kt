/*
 * Shows a paged list of articles for the locally stored user, fed by the articleList LiveData of a
 * fragment-scoped OperationCenterViewModel. Every request goes through viewModel.loadArticleList
 * with the user's businessId and id, the current sortType and a page number. The observer either
 * replaces the shared articles list (page 1) or appends to it (any other page). Pull-to-refresh,
 * the first load and loadArticles all request page 1. Scrolling to the bottom asks for the page
 * after the last one received, unless that page was the last; with no user value nothing is
 * requested.
 */
package com.pelbetro.iworks.mvvm.view.fragment.operation_center

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.view.View
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ArticleBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.operation_center.ArticleAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import kotlinx.android.synthetic.main.fragment_operation_center_article.*

class ArticleFragment: BaseFragment() {

    companion object {

        fun newInstance(): ArticleFragment{
            return ArticleFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_operation_center_article
    }

    // The ViewModel is owned by this fragment, so it is separate from the one PosterFragment
    // builds.
    private val viewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }
    private var articles: MutableList<ArticleBean> = arrayListOf()
    // The adapter holds the same list object as articles, so that list must be changed in place
    // and never reassigned, or the adapter stops seeing updates.
    private val adapter: ArticleAdapter by lazy { ArticleAdapter(mContext, articles)}
    // Sent with every request; loadArticles replaces it, and later refreshes and page loads reuse
    // the new value.
    private var sortType = "articleCreateTime"

    override fun initView() {
        // Drops earlier observers first so that calling initView again does not stack a second
        // observer.
        viewModel.articleList.removeObservers(this)
        viewModel.articleList.observe(this, Observer {
            it?.run {
                // A page-1 result is a fresh list; a null pageNum falls to the append branch.
                if (this.pageNum == 1) {
                    articles.clear()
                    articles.addAll(this.list)
                    adapter.notifyDataSetChanged()
                    mSvScroll.scrollTo(0, 0)
                    if (articles.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                } else {
                    // For example, with 10 articles held and 10 arriving, startPosition is 10 and
                    // positions 10 to 19 are announced as inserted.
                    var startPosition = articles.size
                    articles.addAll(this.list)
                    adapter.notifyItemRangeInserted(startPosition, this.list.size)
                    adapter.notifyItemRangeChanged(startPosition, this.list.size)
                }
            }
        })
        mLayoutRefresh.setOnRefreshListener {
            AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
                viewModel.loadArticleList(mContext, mLayoutRefresh, this.businessId, this.id, sortType, 1)
            }

        }
        mSvScroll.setOnScrollToBottonListener {
            // The page label lets the inner run reach this result while its own receiver is the
            // user.
            viewModel.articleList.value?.run page@{
                if (!this.isLastPage) {
                    AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
                        // The next page is the last pageNum plus one, so page 2 leads to 3 and a
                        // null pageNum counts as 1, giving 2.
                        viewModel.loadArticleList(mContext, mLayoutRefresh, this.businessId, this.id, sortType, (this@page.pageNum ?: 1) + 1)
                    }
                }
            }
        }
    }

    override fun initData() {

        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().setAdapter(adapter)
        // Shows the refresh indicator before the first page-1 request is issued.
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
            viewModel.loadArticleList(mContext, mLayoutRefresh, this.businessId, this.id, sortType, 1)
        }
    }

    // Changing the sort restarts at page 1, so the observer replaces the list rather than
    // appending.
    fun loadArticles(sortType: String) {
        this.sortType = sortType
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.run { //取本地用户
            viewModel.loadArticleList(mContext, mLayoutRefresh, this.businessId, this.id, sortType, 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
