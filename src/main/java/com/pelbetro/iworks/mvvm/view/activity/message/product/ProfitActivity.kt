/*
 * Shows profit notices from NoticeViewModel.profit, with read notices placed before unread ones.
 * Older pages of read notices are prepended when the list reaches its top. Unread items are
 * indexed in itemsById. Every scroll passes the fully visible range to markRangeRead, which flips
 * those items to read and sends their ids through deleteNotices, setting RESULT_OK with the type
 * when that returns true. The scroll-down button jumps to the end and marks every unread notice at
 * once. Pull-to-refresh is disabled: mLayoutRefresh only shows loading and guards against
 * overlapping page requests.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.product

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.product.ProfitItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.product.ProfitAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_message_product_profit.*

/**
 * 收益提醒: the profit notices of the inbox (loadProfit), read ones above the unread ones, as the
 * other message categories show them; notices scrolled into view are marked read, and a row opens
 * its profit detail (ProfitAdapter).
 */
class ProfitActivity : BaseActivity() {

    companion object {
        /**
         * Launched from the fragment, so the result returns to that fragment. mType reads the
         * extra back with a default of 0.
         */
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(activity, ProfitActivity::class.java).putExtra("type", type), requestCode)
        }
    }

    private val mViewModel: NoticeViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[NoticeViewModel::class.java]
    }

    private val mType: Int by lazy { intent.getIntExtra("type", 0) }

    private val items = mutableListOf<ProfitItemBean>()
    // Holds only notReadList items, keyed by noticeId. They are the same objects as the rows in
    // items, so setting isReadBoo here changes what the adapter draws.
    private val itemsById = mutableMapOf<Int?, ProfitItemBean>()
    private val mAdapter by lazy { ProfitAdapter(mContext, items) }

    override fun getLayoutId(): Int = R.layout.activity_message_product_profit

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    override fun initView() {
        mViewModel.profit.observe(this, Observer {
            it ?: return@Observer
            val list = mutableListOf<ProfitItemBean>()
            // On the first page this equals the index of the first unread notice, which is used as
            // the scroll target below.
            val readCount = it.readList?.list?.size ?: 0
            it.readList?.list?.let { read -> list.addAll(read) }
            // Every unread item starts as unread here, whatever the server sent, so markRangeRead
            // reports it once it has been seen.
            it.notReadList.forEach { item ->
                item.isReadBoo = false
                list.add(item)
                itemsById[item.noticeId] = item
            }
            // A later page holds older read notices, so it goes above the current rows.
            if (it.readList?.pageNum != 1) {
                // A null readList makes null != 1 true, so it also lands here. The new rows go on
                // top and existing rows shift down by list.size. For example, 20 rows plus a page
                // of 10 puts the new rows at 0..9 and the old rows at 10..29. The range-changed
                // call then rebinds every row.
                items.addAll(0, list)
                mAdapter.notifyItemRangeInserted(0, list.size)
                mAdapter.notifyItemRangeChanged(0, items.size)
            } else {
                // The first page replaces the whole list.
                items.clear()
                items.addAll(list)
                mAdapter.notifyDataSetChanged()
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                mLvDisplay.stopScroll()
                if (it.notReadList.isNotEmpty()) {
                    val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                    val last = layoutManager.findLastCompletelyVisibleItemPosition()
                    // The scroll-down button stays hidden only if the last row is already fully
                    // visible.
                    mTvScrollDown.visibility = if (last == mAdapter.itemCount - 1) View.GONE else View.VISIBLE
                    // Places the first unread notice (index readCount) at an offset of screen
                    // height minus 200 dp from the top of the list.
                    layoutManager.scrollToPositionWithOffset(readCount, DimensionUtils.getScreenHeight(this) - DimensionUtils.dp2px(this, 200f))
                    markRangeRead(first, last)
                } else {
                    // With no unread notices, the list opens at its last row.
                    layoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
                }
            }
        })
        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                // Reaching the top loads the next older page until the read list is the last one.
                if (first == 0) {
                    // Requests pageNum + 1 of the current read list, treating a null pageNum as 1.
                    // isRefreshing both shows the spinner and blocks a second request while it is
                    // set.
                    mViewModel.profit.value?.readList?.let { readList ->
                        if (!readList.isLastPage && !mLayoutRefresh.isRefreshing) {
                            mLayoutRefresh.isRefreshing = true
                            AppManager.getInstance().userInfoLiveData.value?.let { user ->
                                mViewModel.loadProfit(mContext, mLayoutRefresh, user.id, (readList.pageNum ?: 1) + 1)
                            }
                        }
                    }
                }
                // Shows the button when the last fully visible row is exactly third from the end,
                // for example row 17 of 20. This applies only to lists longer than 3.
                if (last == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }
                // Hidden once the final row is fully visible.
                if (last == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }
                markRangeRead(first, last)
            }
        })
    }

    override fun initData() {
        mLayoutRefresh.isEnabled = false
        // Animations are off, so prepends and rebinds appear without movement.
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            // Each row gets 12 dp side margins and 24 dp below. Only row 0 gets a 12 dp top
            // margin.
            override fun getRect(position: Int): Rect = Rect(
                    DimensionUtils.dp2px(this@ProfitActivity, 12f),
                    if (position == 0) DimensionUtils.dp2px(this@ProfitActivity, 12f) else 0,
                    DimensionUtils.dp2px(this@ProfitActivity, 12f),
                    DimensionUtils.dp2px(this@ProfitActivity, 24f))
        })).setNestedScrollingDisabled().adapter = mAdapter
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadProfit(mContext, mLayoutRefresh, it.id)
        }
    }

    /**
     * Reports the unread notices now fully visible as read, each once.
     */
    private fun markRangeRead(first: Int, last: Int) {
        val ids = mutableListOf<Int>()
        for (i in first..last) {
            // With no fully visible row, both positions are -1 (NO_POSITION). The return then
            // leaves before deleteNotices is called.
            if (i < 0) return
            val noticeId = mAdapter.getItem(i)?.noticeId ?: continue
            // Only rows still unread are collected, so scrolling back over a row does not report
            // it again.
            if (itemsById.containsKey(noticeId) && itemsById[noticeId]?.isReadBoo != true) {
                itemsById[noticeId]?.isReadBoo = true
                ids.add(noticeId)
            }
        }
        AppManager.getInstance().userInfoLiveData.value?.let {
            // Called even when ids is empty. Its Boolean result alone decides whether RESULT_OK
            // with the type is set.
            if (mViewModel.deleteNotices(mContext, it.id, mType, ids)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, mType)
    }

    fun onScrollDownClick(v: View) {
        mLvDisplay.stopScroll()
        val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
        // Flips every remembered unread notice locally. The call then sends an empty id list with
        // true as the last argument instead of the ids.
        itemsById.values.forEach { it.isReadBoo = true }
        AppManager.getInstance().userInfoLiveData.value?.let {
            if (mViewModel.deleteNotices(mContext, it.id, mType, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
