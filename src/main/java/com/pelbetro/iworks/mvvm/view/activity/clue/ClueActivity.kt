/*
 * Shows the signed-in user's clues in a paged list with pull-to-refresh, and lets the user search,
 * filter and sort it. Every load goes through viewModel.fetchClueList, and the observer on
 * clueList either replaces the list (page 1) or appends to it (later pages). The filter fields and
 * sortType live in the activity and are passed on every request, so refreshing, paging, sorting
 * and filtering all use the same criteria. No request is made until user info is loaded, and
 * onDestroy calls viewModel.clear().
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.clue.ClueAdapter
import com.pelbetro.iworks.mvvm.view.popup.ClueSortPopup
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.activity_clue.*

class ClueActivity : BaseActivity() {

    // Created lazily, on first use in initView, and scoped to this activity.
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(ClueViewModel::class.java)
    }
    // The adapter holds this same list, so items change only through this list followed by a
    // notify call.
    private val clues = ArrayList<ClueBean>()
    private val adapter by lazy {
        ClueAdapter(mContext, clues)
    }

    private var sortPopup: ClueSortPopup? = null

    // Null means the filter is off; onActivityResult turns a returned -1 into null.
    private var phone: Int? = null
    private var active: Int? = null
    private var follow: Int? = null
    private var create: Int? = null

    // Starts at 3 and is then replaced by the value chosen in the sort popup.
    private var sortType = 3

    /**
     * Asks the view model to update the given clue for the signed-in user.
     */
    fun updateClue(clueId: Int?) {
        // Does nothing when no user info is loaded; otherwise passes the user id, the clue id and
        // 6 to removeClue.
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        if (userInfo != null) {
            viewModel.removeClue(mContext, userInfo.id, clueId, 6)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue
    }

    override fun initView() {
        viewModel.clueList.observe(this, Observer {
            if (it != null) {
                // The first page replaces everything and scrolls back to the top, then switches
                // between the list and the empty layout.
                if (it.pageNum == 1) {
                    clues.clear()
                    clues.addAll(it.list)
                    adapter.notifyDataSetChanged()
                    mSvScroll.scrollTo(0, 0)
                    if (clues.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                } else {
                    // Appends after the current end. For example, with 20 items shown and 10
                    // arriving, the insert starts at position 20 with a count of 10.
                    val positionStart = clues.size
                    clues.addAll(it.list)
                    adapter.notifyItemRangeInserted(positionStart, it.list.size)
                    adapter.notifyItemRangeChanged(positionStart, it.list.size)
                }
            }
        })
        mLayoutRefresh.setOnRefreshListener {
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            if (userInfo != null) {
                viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, 1, null, phone, active, follow, create)
            }
        }
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                val response = viewModel.clueList.value
                // Stops paging when no response has arrived yet or the last page is already
                // loaded.
                if (response == null || response.isLastPage) {
                    return
                }
                val userInfo = AppManager.getInstance().userInfoLiveData.value
                if (userInfo != null) {
                    // A null pageNum counts as 1, so this asks for page 2.
                    viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, (response.pageNum ?: 1) + 1, null, phone, active, follow, create)
                }
            }
        })
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().setAdapter(adapter)
        // Shows the spinner before the first fetch starts.
        mLayoutRefresh.isRefreshing = true
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        if (userInfo != null) {
            viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, 1, null, phone, active, follow, create)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 belongs to SearchActivity, so a successful search reloads page 1 with the
        // current criteria.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mLayoutRefresh.isRefreshing = true
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            if (userInfo != null) {
                viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, 1, null, phone, active, follow, create)
            }
        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            var phone = data?.getIntExtra("phone", -1)
            var active = data?.getIntExtra("active", -1)
            var follow = data?.getIntExtra("follow", -1)
            var create = data?.getIntExtra("create", -1)
            // getIntExtra gives -1 when the key is absent, and that clears the filter. For
            // example, phone -1 becomes null. The locals shadow the fields, which is why the fetch
            // below uses this.
            this.phone = if (phone != null && phone == -1) null else phone
            this.active = if (active != null && active == -1) null else active
            this.follow = if (follow != null && follow == -1) null else follow
            this.create = if (create != null && create == -1) null else create
            mLayoutRefresh.isRefreshing = true
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            if (userInfo != null) {
                viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, 1, null, this.phone, this.active, this.follow, this.create)
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCloseClick(v: View) {
        // Closes this activity and every activity below it with the same affinity.
        finishAffinity()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    fun onScreenClick(v: View) {
        // Passes the current filters and request code 1, so the result comes back to the second
        // branch of onActivityResult.
        ScreenActivity.start(mActivity, phone, active, follow, create, 1)
    }

    fun onSearchClick(v: View) {
        SearchActivity.start(mActivity, 0)
    }

    fun onSortClick(v: View) {
        // Builds a new popup on each click, preselected with the current sort. Picking an option
        // stores it and reloads page 1.
        sortPopup = ClueSortPopup(mActivity, mVShadow, sortType) {
            this.sortType = it
            mLayoutRefresh.isRefreshing = true
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            if (userInfo != null) {
                viewModel.fetchClueList(mContext, mLayoutRefresh, userInfo.id, sortType, 1, null, phone, active, follow, create)
            }
        }
        sortPopup?.showAsDropDown(mLayoutSort)
    }

    companion object
}
