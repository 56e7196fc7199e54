/*
 * Shows a paged, chat-style list of assistant messages and reports which ones the user has read.
 * Data enters through the assistantInfo observer, which merges read history with unread items: a
 * first page replaces the list and scrolls to the first unread item, and later pages are inserted
 * above it. Scrolling drives both paging, when the top row is reached, and read marking of fully
 * visible unread rows, while the scroll-down button marks everything read at once. items is shared
 * with the adapter and itemsById tracks the unread items, and a successful read report sets
 * RESULT_OK carrying the type for the caller.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.assistant

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.assistant.AssistantBean
import com.pelbetro.iworks.bean.message.assistant.AssistantItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.assistant.AssistantAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.RecyclerView
import com.pelbetro.iworks.widget.SwipeRefreshLayout
import java.io.Serializable

class AssistantActivity : BaseActivity() {

    companion object {
        /**
         * type is cast to Serializable so the nullable Int picks the putExtra(String,
         * Serializable) overload; startActivityFromFragment sends the result to the fragment's
         * onActivityResult under requestCode.
         */
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            val intent = Intent(activity, AssistantActivity::class.java)
            intent.putExtra("type", type as Serializable?)
            activity.startActivityFromFragment(fragment, intent, requestCode)
        }
    }

    private val mViewModel: NoticeViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(NoticeViewModel::class.java)
    }

    private val mUserViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(UserViewModel::class.java)
    }

    /**
     * Read back with getIntExtra, so a missing or null extra gives 0.
     */
    private val mType: Int by lazy { intent.getIntExtra("type", 0) }

    /**
     * The adapter is built with this list instance, so it is changed in place and each change is
     * followed by a notify call.
     */
    private var items: MutableList<AssistantItemBean> = mutableListOf()
    private val mAdapter: AssistantAdapter by lazy {
        AssistantAdapter(mContext, items)
    }
    /**
     * Only unread items are added here, and entries are never removed, so an item's isRead flag
     * records whether its id has already been reported.
     */
    private var itemsById: MutableMap<Int?, AssistantItemBean> = mutableMapOf()

    /**
     * 触发页面第一条到最后一条的已读
     */
    private fun markVisibleRead(first: Int, last: Int) {
        // Collects ids of tracked, not-yet-read items between first and last, setting each flag
        // first so an id is reported only once.
        val readIds = ArrayList<Int>()
        for (i in first..last) {
            // A layout manager returns -1 when no row is fully visible; with first = -1 the method
            // returns here and nothing is reported.
            if (i < 0) {
                return
            }
            val id = mAdapter.getItem(i)?.id
            id?.takeIf { itemsById.containsKey(id) }?.let {
                if (itemsById[id]?.isRead != true) {
                    itemsById[id]?.isRead = true
                    readIds.add(id)
                }
            }
        }
        // The report is made whenever a user is present, even when readIds is empty.
        AppManager.getInstance().userInfoLiveData.value?.let { user ->
            // 将需要出发已读的message id传给接口
            val result = mViewModel.deleteNotices(mContext, user.id, mType, readIds)
            if (result) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    /**
     * The outcome arrives through saveResult, which initView observes.
     */
    fun markAsRead(id: Int?) {
        mUserViewModel.updateUserInfo(mContext, id)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_assistant_assistant
    }

    override fun initView() {
        mViewModel.assistantInfo.observe(this, Observer<AssistantBean> { bean ->
            bean?.let {
                val historyList: MutableList<AssistantItemBean> = mutableListOf()
                // historySize equals the index of the first unread item in historyList, because
                // read items come first; it is the scroll target below.
                val historySize = if (bean.readList == null) {
                    0
                } else {
                    historyList.addAll(0, bean.readList!!.list)
                    bean.readList!!.list.size
                }
                // Unread items are forced to unread and registered so that scrolling can mark
                // them.
                bean.notReadList.forEach {
                    it.isRead = false
                    historyList.add(it)
                    itemsById[it.id] = it
                }
                // refresh is true only for page 1; a null readList gives null == 1, which is
                // false, so that batch is prepended like a later page.
                val refresh = bean.readList?.pageNum == 1
                // 如果是非第一页的分页加载
                if (!refresh) {
                    // With 10 rows and a 5-item page, the new rows take positions 0–4 and the old
                    // ones move to 5–14; the range-changed call then rebinds every row after the
                    // shift.
                    items.addAll(0, historyList)
                    mAdapter.notifyItemRangeInserted(0, historyList.size)
                    mAdapter.notifyItemRangeChanged(0, items.size)
                } else {
                    items.clear()
                    items.addAll(historyList)
                    mAdapter.notifyDataSetChanged()
                    val lvDisplay = findViewById<RecyclerView>(R.id.mLvDisplay)
                    val layoutManager = lvDisplay.layoutManager as LinearLayoutManager
                    findViewById<RecyclerView>(R.id.mLvDisplay).stopScroll() // adapter刷新数据时,停止滚动
                    if (bean.notReadList.size > 0) {
                        // These positions come from the layout as it stands before the new data is
                        // laid out and before the scroll below.
                        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val last = layoutManager.findLastCompletelyVisibleItemPosition()
                        findViewById<TextView>(R.id.mTvScrollDown).visibility =
                                if (last == mAdapter.getItemCount() - 1) View.GONE else View.VISIBLE
                        // The first unread item is placed screen height minus 200dp from the top;
                        // on a 1920px screen at density 3 the offset is 1920 - 600 = 1320px.
                        layoutManager.scrollToPositionWithOffset(
                                historySize,
                                DimensionUtils.getScreenHeight(this) - DimensionUtils.dp2px(this, 50f + 150f)
                        )
                        markVisibleRead(first, last)
                    } else {
                        // With nothing unread, the list jumps to the newest row at the bottom.
                        layoutManager.scrollToPositionWithOffset(mAdapter.getItemCount() - 1, 0)
                    }
                }
            }
        })
        mUserViewModel.saveResult.observe(this, Observer<Boolean> {
            // The dialog is dismissed for any value; only a non-null result restarts HomeActivity.
            loadingDialog.dismiss()
            it?.let {
                HomeActivity.startWithChangeUser(mActivity!!)
                ToastHelper.showToast(this, "")
            }
        })
        findViewById<RecyclerView>(R.id.mLvDisplay).addOnScrollListener(object : android.support.v7.widget.RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: android.support.v7.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findViewById<RecyclerView>(R.id.mLvDisplay).layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                // 滚动到顶端加载上一页
                if (first == 0) {
                    // The page is skipped when it is the last one or a load is already running; a
                    // null pageNum counts as 1, so page 2 is requested.
                    mViewModel.assistantInfo.value?.readList?.takeIf { !it.isLastPage && !findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing }?.let {
                        findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
                        mViewModel.loadAssistant(mContext, findViewById(R.id.mLayoutRefresh), (it.pageNum ?: 1) + 1)
                    }
                }
                // 当前显示最后3条时显示"滚到底部"的button
                if (last == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    findViewById<TextView>(R.id.mTvScrollDown).visibility = View.VISIBLE
                }
                // 当前显示最后1条时隐藏"滚到底部"的button
                if (last == layoutManager.itemCount - 1) {
                    findViewById<TextView>(R.id.mTvScrollDown).visibility = View.GONE
                }
                // Read marking runs on every scroll callback, paging or not.
                markVisibleRead(first, last)
            }
        })
    }

    override fun initData() {
        // The pull gesture is turned off; the layout serves only as the loading indicator handed
        // to loadAssistant.
        findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isEnabled = false
        findViewById<RecyclerView>(R.id.mLvDisplay).itemAnimator = null // 关闭item动画
        findViewById<RecyclerView>(R.id.mLvDisplay)
                .initLinearLayoutManager(
                        decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                            // Each row gets 12dp left and right and 24dp below, and only position
                            // 0 gets a 12dp top margin.
                            override fun getRect(position: Int): Rect = Rect(
                                    DimensionUtils.dp2px(this@AssistantActivity, 12f),
                                    if (position == 0) DimensionUtils.dp2px(this@AssistantActivity, 12f) else 0,
                                    DimensionUtils.dp2px(this@AssistantActivity, 12f),
                                    DimensionUtils.dp2px(this@AssistantActivity, 24f))
                        }))
                .setNestedScrollingDisabled()
                .adapter = mAdapter
        findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
        // Page 1 goes through the observer's refresh branch, which replaces the list and scrolls.
        mViewModel.loadAssistant(mContext, findViewById(R.id.mLayoutRefresh), 1)
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A return with request code 0 and RESULT_OK reloads from page 1, discarding the paged
        // rows.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
            mViewModel.loadAssistant(mContext, findViewById(R.id.mLayoutRefresh), 1)
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view models are cleared when the activity is destroyed.
        mViewModel.clear()
        mUserViewModel.clear()
    }

    fun onMoreClick(view: View) {
        SettingActivity.start(mActivity, mType)
    }

    fun onScrollDownClick(view: View) {
        findViewById<RecyclerView>(R.id.mLvDisplay).stopScroll()
        val layoutManager = findViewById<RecyclerView>(R.id.mLvDisplay).layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
        // Every tracked item is flagged locally, then a single report goes out with an empty id
        // list and the extra true argument instead of per-id entries.
        itemsById.values.forEach { it.isRead = true } // 滚到底部后, 所有消息标记为已读
        AppManager.getInstance().userInfoLiveData.value?.let { user ->
            val result = mViewModel.deleteNotices(mContext, user.id, mType, arrayListOf(), true)
            if (result) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }
}
