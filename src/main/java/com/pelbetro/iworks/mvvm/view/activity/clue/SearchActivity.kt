/*
 * A search screen for clues: pressing the keyboard's search key stores the typed keyword and asks
 * ClueViewModel.fetchClueList for page 1 for the current user from AppManager. The observer on
 * clueList either replaces the shared clues list (page 1) or appends to it (later pages), and
 * notifies SearchAdapter. Reaching the bottom of mSvScroll requests the next page until the
 * response reports isLastPage. When a screen opened with request code 0 returns RESULT_OK, that
 * result is passed on to this screen's caller and page 1 is loaded again.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.isEmpty
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.clue.SearchAdapter
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.ui.showToast
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.activity_clue_search.*

/**
 * 搜索界面
 */
class SearchActivity : BaseActivity() {

    companion object {

        /**
         * 打开搜索界面
         * @param activity 起始Activity
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            // The caller receives this screen's result in its own onActivityResult under
            // requestCode.
            activity.startActivityForResult(Intent(activity, SearchActivity::class.java), requestCode)
            // Passing 0 and 0 turns off the open animation; onBackPressed and onCancelClick do the
            // same on close.
            activity.overridePendingTransition(0, 0)
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ClueViewModel::class.java)
    }
    private val mAdapter by lazy { SearchAdapter(mContext, keyword, clues) }

    //关键字
    private var keyword: String? = null

    //S:数据相关
    private var clues = mutableListOf<ClueBean>()

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_search
    }

    override fun initView() {
        mViewModel.clueList.observe(this, Observer {
            it?.let {
                // Page 1 means a new search or a reload, so the old results are dropped rather
                // than kept.
                if (it.pageNum == 1) {
                    clues.clear()
                    clues.addAll(it.list)
                    mAdapter.notifyDataSetChanged()

                    //滑动到顶部
                    mSvScroll.scrollTo(0, 0)

                    // An empty first page shows mLayoutNoData instead of the list.
                    if (clues.isNullOrEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    }
                    else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                }
                else {
                    // The old size is read before addAll, so it is the first new position. For
                    // example, with 10 rows held and 10 more arriving, rows 10 to 19 are inserted.
                    val start = clues.size
                    clues.addAll(it.list)
                    mAdapter.notifyItemRangeInserted(start, it.list.size)
                    mAdapter.notifyItemRangeChanged(start, it.list.size)
                }
            }
        })

        // This reloads page 1 with the last searched keyword, not with the text currently in the
        // field.
        mLayoutRefresh.setOnRefreshListener {
            AppManager.getInstance().userInfoLiveData.value?.let { user ->
                mViewModel.fetchClueList(mContext, mLayoutRefresh, user.id, 3, 1, keyword, null, null, null, null)
            }
        }
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // This local clues is the last page response from the view model, not the
                // displayed list, and it hides the field of the same name.
                val clues = mViewModel.clueList.value
                if (clues != null) {
                    //分页加载
                    if (!clues.isLastPage) {
                        // The next page number is pageNum + 1. If pageNum is null, the request
                        // falls back to page 2.
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            mViewModel.fetchClueList(mContext, mLayoutRefresh, user.id, 3, (clues.pageNum?.toInt() ?: 1) + 1, keyword, null, null, null, null)
                        }
                    }
                }
            }
        })

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Any edit hides both the results and the no-data view until the next search. The
            // delete icon shows only while there is text.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIvDelete.visibility = if(s.isNullOrEmpty()) View.GONE else View.VISIBLE
                mLvDisplay.visibility = View.GONE
                mLayoutNoData.visibility = View.GONE
            }
        })

        mEtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {  //搜索键
                    if (mEtSearch.isEmpty()) {
                        mContext.showToast("")
                    }
                    else {
                        //收起键盘
                        ShareHelper.hideSoftKeyboard(mEtSearch)

                        //查询
                        keyword = mEtSearch.getTextContent()
                        mLayoutRefresh.isRefreshing = true
                        // The fetch is skipped when no user is stored in userInfoLiveData.
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            mViewModel.fetchClueList(mContext, mLayoutRefresh, user.id, 3, 1, keyword, null, null, null, null)
                        }
                    }
                }
                // Returning false leaves the action to the default editor handling.
                return false
            }
        })
    }

    override fun initData() {
        //禁用下拉刷新功能
        mLayoutRefresh.isEnabled = false

        // The field takes focus before the keyboard opens, so typing goes straight into it.
        mEtSearch.requestFocus()
        ShareHelper.showSoftKeyboard(mEtSearch)

        // Nested scrolling is turned off on the list so that it moves with the outer mSvScroll,
        // whose bottom listener drives paging.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            //更新界面
            setResult(resultCode)
            mLayoutRefresh.isRefreshing = true
            AppManager.getInstance().userInfoLiveData.value?.let { user ->
                mViewModel.fetchClueList(mContext, mLayoutRefresh, user.id, 3, 1, keyword, null, null, null, null)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

    fun onCancelClick(view: View) {
        finish()

        overridePendingTransition(0, 0)
    }

    fun onDeleteClick(view: View) {
        // Clearing the text also fires onTextChanged, which hides the delete icon.
        mEtSearch.setText(null)

        mLvDisplay.visibility = View.GONE
        mLayoutNoData.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
