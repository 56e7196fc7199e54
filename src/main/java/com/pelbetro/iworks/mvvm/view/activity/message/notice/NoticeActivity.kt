package com.pelbetro.iworks.mvvm.view.activity.message.notice

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.notice.MessageNoticeBean
import com.pelbetro.iworks.bean.message.notice.MessageNoticeItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.notice.NoticeAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.widget.RecyclerView
import com.pelbetro.iworks.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_message_notice_notice.*

class NoticeActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            activity.startActivityFromFragment(fragment as Fragment, Intent(activity, NoticeActivity::class.java)
                    .putExtra("type", type), requestCode)
        }
    }

    private val viewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java) }

    private val type by lazy { intent.getIntExtra("type", 0) }

    private val items = mutableListOf<MessageNoticeItemBean>()
    private val adapter by lazy { NoticeAdapter(mContext, items) }

    private val itemsById = mutableMapOf<Int, MessageNoticeItemBean?>()

    override fun getLayoutId(): Int = R.layout.activity_message_notice_notice

    override fun initView() {
        // Each emission is one page: read items (oldest page first in the list) followed by all
        // unread items, which are forced to unread and indexed by id so readToLast can mark them.
        viewModel.messageNotice.observe(this, Observer<MessageNoticeBean> {
            it?.let {
                val needScrollToPosition: Int
                val insertBeans = mutableListOf<MessageNoticeItemBean>()
                if (it.readList != null) {
                    // Position of the first unread item, since unread beans are appended after the
                    // read list; 0 when there is no read list.
                    needScrollToPosition = it.readList.getList().size
                    insertBeans.addAll(0, it.readList.getList())
                } else needScrollToPosition = 0
                for (bean in it.getNotReadList()) {
                    bean.isRead = false
                    insertBeans.add(bean)
                    itemsById[bean.id] = bean
                }
                // Page 1 is the initial load and appends; later pages are older history and are
                // prepended at index 0 instead.
                if (it.readList?.getPageNum() == 1) {
                    items.addAll(insertBeans)
                    adapter.notifyDataSetChanged()
                    val mLvDisplay = findViewById<RecyclerView>(R.id.mLvDisplay)
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    findViewById<RecyclerView>(R.id.mLvDisplay).stopScroll()
                    if (it.getNotReadList().size > 0) {
                        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val last = layoutManager.findLastCompletelyVisibleItemPosition()
                        findViewById<TextView>(R.id.mTvScrollDown).visibility =
                                if (last == adapter.itemCount - 1) View.GONE else View.VISIBLE
                        // Places the first unread item 200dp above the bottom edge so it lands in
                        // view rather than at the top.
                        layoutManager.scrollToPositionWithOffset(needScrollToPosition,
                                DimensionUtils.getScreenHeight(this) - DimensionUtils.dp2px(this, 200f))
                        // Marks whatever is already fully visible right after the initial load,
                        // without waiting for a scroll.
                        readToLast(first, last)
                    } else layoutManager.scrollToPositionWithOffset(adapter.itemCount - 1, 0)
                } else {
                    items.addAll(0, insertBeans)
                    adapter.notifyItemRangeInserted(0, insertBeans.size)
                    // Rebinds every row after a prepend, since positions of all existing items
                    // shifted by insertBeans.size.
                    adapter.notifyItemRangeChanged(0, items.size)
                }
            }
        })
        findViewById<RecyclerView>(R.id.mLvDisplay).addOnScrollListener(object : android.support.v7.widget.RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: android.support.v7.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = findViewById<RecyclerView>(R.id.mLvDisplay).layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                // Reaching the top fully visible loads the next older page, unless the read list
                // reports it is the last one.
                if (first == 0) {
                    viewModel.messageNotice.value?.readList?.let { readList ->
                        if (!readList.isLastPage && !findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing) {
                            findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
                            AppManager.getInstance().userInfoLiveData.value?.let {
                                // A null pageNum is treated as page 1, so the request asks for
                                // page 2.
                                viewModel.loadMessageNotice(mContext, mLayoutRefresh, it.id, page = (readList.pageNum ?: 1) + 1)
                            }
                        }
                    }
                }
                // Shows the jump-down button when exactly the third-from-last item is the last
                // fully visible one; the size check keeps short lists from matching.
                if (last == layoutManager.getItemCount() - 3 && layoutManager.getItemCount() > 3) {
                    findViewById<TextView>(R.id.mTvScrollDown).visibility = View.VISIBLE
                }
                if (last == layoutManager.getItemCount() - 1) findViewById<TextView>(R.id.mTvScrollDown).visibility = View.GONE
                // Runs on every scroll so newly exposed unread items are reported as they appear.
                readToLast(first, last)
            }
        })
    }

    override fun initData() {
        mLayoutRefresh.isEnabled = false
        // Animations are off so the many range notifications on prepend don't flicker.
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect {
                        return Rect(DimensionUtils.dp2px(this@NoticeActivity, 12f),
                                if (position == 0) DimensionUtils.dp2px(this@NoticeActivity, 12f) else 0,
                                DimensionUtils.dp2px(this@NoticeActivity, 12f),
                                DimensionUtils.dp2px(this@NoticeActivity, 24f))
                    }
                })).setNestedScrollingDisabled().adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.let {
            viewModel.loadMessageNotice(mContext, findViewById(R.id.mLayoutRefresh), it.id)
        }
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    // Marks the unread items in the given visible range as read and reports them
    private fun readToLast(first: Int, last: Int) {
        val messageIds = mutableListOf<Int>()
        if (first <= last) {
            for (i in first..last) {
                if (i < 0) return
                adapter.getItem(i)?.id?.let {
                    if (itemsById.containsKey(it)) {
                        if (itemsById[it]?.isRead != true) {
                            itemsById[it]?.isRead = true
                            messageIds.add(it)
                        }
                    }
                }
            }
        }
        // Called even when messageIds is empty; the result is set only when deleteNotices returns
        // true.
        AppManager.getInstance().userInfoLiveData.value?.let {
            if (viewModel.deleteNotices(mContext, it.id, type, messageIds)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", type))
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, type)
    }

    fun onScrollDownClick(v: View) {
        findViewById<RecyclerView>(R.id.mLvDisplay).stopScroll()
        val layoutManager = findViewById<RecyclerView>(R.id.mLvDisplay).layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
        // Marks every unread item locally, then the trailing true argument with an empty id list
        // reports them all at once.
        itemsById.forEach {
            it.value?.isRead = true
        }
        AppManager.getInstance().userInfoLiveData.value?.let {
            if (viewModel.deleteNotices(mContext, it.id, type, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", type))
            }
        }
    }

    fun onTitleClick(v: View) {
        HomeActivity.start(mActivity!!)
    }
}
