/*
 * Shows paged notices from NoticeViewModel.networkDisk in a RecyclerView, with read items followed
 * by unread items, and reports notices as read once they are fully visible. The LiveData observer
 * merges each page into items: page 1 replaces the list and scrolls to the first unread item,
 * while other pages are prepended. Reaching the top of the list loads the next page. itemsById
 * holds the unread beans; markVisibleRead and onScrollDownClick flip their flags and call
 * deleteNotices, then set RESULT_OK with the type when that call returns true.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.network_disk

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getScreenHeight
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.network_disk.NetworkDiskBean
import com.pelbetro.iworks.bean.message.network_disk.NetworkDiskItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.network_disk.NetworkDiskAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel

import kotlinx.android.synthetic.main.activity_message_network_disk.*

class NetworkDiskActivity : BaseActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
    }
    private val mType by lazy {
        intent.getIntExtra("type", 0)
    }
    // The adapter is built on this same list instance, so the observer edits it in place and then
    // notifies the adapter.
    private val items = mutableListOf<NetworkDiskItemBean>()
    private val mAdapter by lazy {
        NetworkDiskAdapter(mContext, items)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_network_disk
    }

    override fun initView() {
        mViewModel.networkDisk.observe(this, Observer<NetworkDiskBean> {
            it?.let {
                val temp = mutableListOf<NetworkDiskItemBean>()
                // index is the position of the first unread item in temp. For example, 5 read and
                // 3 unread items give temp = read 0..4, unread 5..7, and index = 5.
                val index = if (it.readList != null) {
                    val dataSize = it.readList!!.list.size
                    temp.addAll(0, it.readList!!.list)
                    dataSize
                } else {
                    0
                }
                // Only unread items go into itemsById, forced to unread, so markVisibleRead
                // reports only these.
                it.notReadList.forEach {
                    it.isReadBoo = false
                    temp.add(it)
                    itemsById[it.noticeId] = it
                }
                // A null readList makes pageNum null here, so that payload falls through to the
                // prepend branch.
                if (it.readList?.pageNum == 1) {
                    items.clear()
                    items.addAll(temp)
                    mAdapter.notifyDataSetChanged()
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    mLvDisplay.stopScroll()
                    if (it.notReadList.size > 0) {
                        val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        mTvScrollDown.visibility = if (lastVisibleItemPosition == mAdapter.itemCount - 1) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        // Puts the first unread item screenHeight minus 200dp from the top. For
                        // example, 1920px with 200dp = 600px places it 1320px down.
                        layoutManager.scrollToPositionWithOffset(index, getScreenHeight(mContext) - dp2px(mContext, 200f))
                        markVisibleRead(firstVisibleItemPosition, lastVisibleItemPosition)
                    } else {
                        // With nothing unread, the list jumps to its last item.
                        layoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
                    }
                } else {
                    // 往上滚
                    items.addAll(0, temp)
                    // Every position shifts after a prepend, and the decoration gives only
                    // position 0 a top margin, so all rows are marked changed.
                    mAdapter.notifyItemRangeInserted(0, temp.size)
                    mAdapter.notifyItemRangeChanged(0, items.size)
                }
            }
        })
        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // Only when the first row is fully visible, and only if more pages remain and no
                // load is showing, the next page (pageNum + 1, or 2 when pageNum is null) is
                // requested. isRefreshing keeps this to one request at a time.
                if (firstVisibleItemPosition == 0) {
                    val networkDisk = mViewModel.networkDisk.value
                    if (networkDisk?.readList != null && !networkDisk.readList!!.isLastPage && !mLayoutRefresh.isRefreshing) {
                        mLayoutRefresh.isRefreshing = true
                        AppManager.getInstance().userInfoLiveData.value?.let {
                            mViewModel.loadNetworkDisk(mContext, mLayoutRefresh, it.id, (networkDisk.readList!!.pageNum ?: 1) + 1)
                        }
                    }
                }
                // The scroll-down button appears when the last fully visible row is exactly third
                // from the end of more than 3 rows. For example, with 10 rows it appears at
                // position 7 and hides at 9.
                if (lastVisibleItemPosition == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }
                if (lastVisibleItemPosition == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }
                markVisibleRead(firstVisibleItemPosition, lastVisibleItemPosition)
            }
        })
    }

    override fun initData() {
        // Pull-to-refresh is off, and the layout serves only as a loading indicator passed to
        // loadNetworkDisk.
        mLayoutRefresh.isEnabled = false
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object: DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Each row gets 12dp side margins and a 24dp bottom margin, and only position 0
                // gets a 12dp top margin.
                return Rect(dp2px(this@NetworkDiskActivity, 12f), if (position == 0) (dp2px(this@NetworkDiskActivity, 12f)) else 0, dp2px(this@NetworkDiskActivity, 12f), dp2px(this@NetworkDiskActivity, 24f))
            }
        })).setNestedScrollingDisabled().adapter = mAdapter
        mLayoutRefresh.isRefreshing = true
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        if (userInfoBean != null) {
            // The first load passes no page number.
            mViewModel.loadNetworkDisk(mContext, mLayoutRefresh, userInfoBean.id)
        }
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onScrollDownClick(v: View) {
        mLvDisplay.stopScroll()
        val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
        // Every tracked unread item is marked read locally. deleteNotices then receives an empty
        // id list with the true flag.
        itemsById.values.forEach {
            it?.isReadBoo = true
        }
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        if (userInfoBean != null) {
            if (mViewModel.deleteNotices(mContext, userInfoBean.id, mType, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, mType)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    // Entries are never removed, so isReadBoo is what stops a notice id from being reported twice
    // across scrolls.
    private val itemsById = mutableMapOf<Int?, NetworkDiskItemBean?>()

    private fun markVisibleRead(firstVisibleItemPosition: Int, lastVisibleItemPosition: Int) {
        val noticeIds = mutableListOf<Int>()
        // 标记已读
        for (i in firstVisibleItemPosition..lastVisibleItemPosition) {
            // A negative position (RecyclerView.NO_POSITION, -1, when no row is fully visible)
            // returns before deleteNotices is called at all.
            if (i < 0) {
                return
            }
            // Positions with no item are skipped.
            val noticeId = (mAdapter.getItem(i) ?: continue).noticeId
            if (noticeId != null && itemsById.containsKey(noticeId)) {
                if (itemsById[noticeId]?.isReadBoo != true) {
                    itemsById[noticeId]?.isReadBoo = true
                    noticeIds.add(noticeId!!)
                }
            }
        }
        // deleteNotices is called even when noticeIds is empty.
        AppManager.getInstance().userInfoLiveData.value?.let {
            if (mViewModel.deleteNotices(mContext, it.id, mType, noticeIds)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    companion object {
        /**
         * Starts the activity through the host activity so the result with requestCode is
         * delivered to the given fragment.
         */
        fun startActivity(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(activity, NetworkDiskActivity::class.java).putExtra("type", type), requestCode)
        }
    }
}
