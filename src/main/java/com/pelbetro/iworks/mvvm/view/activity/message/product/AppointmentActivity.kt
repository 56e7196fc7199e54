/*
 * Shows appointment notices for the current user in a RecyclerView and marks them read as they
 * come into view. NoticeViewModel's appointment LiveData supplies each page: read notices go first
 * and unread ones after them, and the unread beans are also kept in itemsById. Scrolling to the
 * top loads the next page and puts it above the current list. Each scroll passes the fully visible
 * range to markRangeRead, which reports newly read ids and sets RESULT_OK. setSelectedId starts a
 * removal through V1ViewModel, and when the removal succeeds the detail screen opens with the
 * stored id.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.product

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.product.AppointmentItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.product.AppointmentAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel

import kotlinx.android.synthetic.main.activity_message_product_appointment.*

import java.io.Serializable

class AppointmentActivity : BaseActivity() {

    companion object {
        /**
         * Launches through startActivityFromFragment so the result is delivered to the fragment;
         * type is stored as a Serializable extra and read back with getIntExtra.
         */
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            activity.startActivityFromFragment(
                fragment,
                Intent(activity, AppointmentActivity::class.java).putExtra("type", type as Serializable?),
                requestCode
            )
        }
    }

    private val mViewModel: NoticeViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[NoticeViewModel::class.java]
    }

    private val mV1ViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[V1ViewModel::class.java]
    }

    private val mType : Int by lazy {
        intent.getIntExtra("type", 0)
    }
    /**
     * The adapter holds the same items list instance, so code that changes items must then notify
     * mAdapter.
     */
    private val mAdapter by lazy { AppointmentAdapter(mContext, items) }
    private var selectedId : Int? = 0

    private val items = mutableListOf<AppointmentItemBean>()
    /**
     * Holds only beans from notReadList, keyed by noticeId; these are the same objects as in
     * items, so setting isReadBoo here also changes the rows the adapter shows.
     */
    private val itemsById = mutableMapOf<Int?, AppointmentItemBean?>()

    /**
     * Saves the id before the removal request so the success observer can pass it to the detail
     * screen; the request itself uses the user's businessId and id, and nothing is sent when no
     * user is loaded.
     */
    fun setSelectedId(id : Int?) {
        selectedId = id
        AppManager.getInstance().userInfoLiveData.value?.let {
            mV1ViewModel.removeAppointment(mContext, it.businessId, it.id)
        }
    }

    /**
     * Positions come from findFirst/LastCompletelyVisibleItemPosition, which give -1 when no item
     * is fully visible; in that case the method returns before deleteNotices is called.
     */
    private fun markRangeRead(fromPosition : Int, toPosition : Int) {
        val readIds = mutableListOf<Int>()
        //检查item可见情况，标记已读
        if (fromPosition <= toPosition) {
            for(i in fromPosition .. toPosition) {
                if (i < 0) {
                    return
                }
                // Only unread notices in itemsById that are not yet flagged are collected, so each
                // id is reported at most once.
                mAdapter.getItem(i)?.noticeId?.let { noticeId ->
                    if (itemsById.containsKey(noticeId) && itemsById[noticeId]?.isReadBoo != true) {
                        itemsById[noticeId]?.isReadBoo = true
                        readIds.add(noticeId)
                    }
                }
                if (i == toPosition) {
                    break
                }
            }
        }
        // This also runs with an empty readIds when fromPosition > toPosition; a true return sets
        // RESULT_OK with the type so the caller gets a result.
        AppManager.getInstance().userInfoLiveData.value?.let { user ->
            if (mViewModel.deleteNotices(mContext, user.id, mType, readIds)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    //列表页面布局
    override fun getLayoutId(): Int = R.layout.activity_message_product_appointment

    //初始化View
    override fun initView() {
        //监听预约列表结果
        mViewModel.appointment.observe(this, Observer {
            it?.let {
                val resultList = mutableListOf<AppointmentItemBean>()
                // The count of read notices is also the index of the first unread one in
                // resultList; for example, 5 read and 3 unread put the first unread at index 5.
                val readNoticeCounts = it.readList?.list?.size ?: 0
                it.readList?.list?.let { data ->
                    resultList.addAll(0, data)
                }
                it.notReadList.forEach { readBean ->
                    readBean.isReadBoo = false
                    resultList.add(readBean)
                    itemsById[readBean.noticeId] = readBean
                }
                // Any pageNum other than 1, including null, is treated as an older page and put
                // above the current items.
                if (it.readList?.pageNum != 1) {
                    items.addAll(0, resultList)
                    mAdapter.notifyItemRangeInserted(0, resultList.size)
                    mAdapter.notifyItemRangeChanged(0, items.size)
                }
                else {
                    items.clear()
                    items.addAll(resultList)
                    mAdapter.notifyDataSetChanged()
                    //滚动到合适的位置
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    mLvDisplay.stopScroll()
                    if (it.notReadList.size > 0) {
                        // These positions describe the layout from before the requested scroll is
                        // laid out.
                        val firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastIndex = layoutManager.findLastCompletelyVisibleItemPosition()
                        mTvScrollDown.visibility = if (lastIndex == mAdapter.itemCount - 1) View.GONE else View.VISIBLE
                        // Places the first unread notice at screen height minus 200dp from the
                        // top.
                        layoutManager.scrollToPositionWithOffset(
                            readNoticeCounts,
                            DimensionUtils.getScreenHeight(this@AppointmentActivity) - DimensionUtils.dp2px(this@AppointmentActivity, 200f)
                        )
                        markRangeRead(firstIndex, lastIndex)
                    }
                    else {
                        // When there are no unread notices, the list jumps to its last item.
                        layoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
                    }
                }
            }
        })
        mV1ViewModel.getRemoveAppointmentSuccess().observe(this, Observer {
            // Only true opens the detail screen, with request code 0; false and null are ignored.
            when(it) {
                true -> {
                    MyAppointmentDetailActivity.startForResult(mActivity, selectedId, 0)
                }
                else -> {
                }
            }
        })
        //添加列表滑动事件
        mLvDisplay.addOnScrollListener(object : android.support.v7.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: android.support.v7.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                val firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastIndex = layoutManager.findLastCompletelyVisibleItemPosition()
                //预约列表分页后滚动到顶部
                if (firstIndex == 0) {
                    mViewModel.appointment.value?.readList?.let {
                        if (!it.isLastPage && !mLayoutRefresh.isRefreshing) {
                            // Setting isRefreshing before the request stops repeated onScrolled
                            // calls from starting duplicate loads; a null pageNum asks for page 2.
                            mLayoutRefresh.isRefreshing = true
                            AppManager.getInstance().userInfoLiveData.value?.let { user ->
                                mViewModel.loadAppointment(
                                    mContext,
                                    mLayoutRefresh,
                                    user.id,
                                    (it.pageNum ?: 1) + 1
                                )
                            }
                        }
                    }
                }
                //滑动后自动隐藏提示文字
                if (lastIndex == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }
                if (lastIndex == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }
                //检查item可见情况，标记已读
                markRangeRead(firstIndex, lastIndex)
            }
        })
    }

    //初始化数据
    override fun initData() {
        // Pull-to-refresh is turned off; isRefreshing only serves as the loading indicator and the
        // paging guard.
        mLayoutRefresh.isEnabled = false
        mLvDisplay.itemAnimator = null
        // Every item gets 12dp side margins and a 24dp bottom margin; only position 0 also gets a
        // 12dp top margin.
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect = Rect(
                DimensionUtils.dp2px(this@AppointmentActivity, 12f),
                if (position == 0) DimensionUtils.dp2px(this@AppointmentActivity, 12f) else 0,
                DimensionUtils.dp2px(this@AppointmentActivity, 12f),
                DimensionUtils.dp2px(this@AppointmentActivity, 24f)
            )
        })).setNestedScrollingDisabled().adapter = mAdapter
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.let { user ->
            mViewModel.loadAppointment(mContext, mLayoutRefresh, user.id)
        }
    }

    //状态栏颜色
    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    //返回上一级页面
    fun onBackClick(v: View) {
        finish()
    }

    //滚动到未读消息底部
    fun onScrollDownClick(v: View) {
        mLvDisplay.stopScroll()
        val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(
            layoutManager.itemCount - 1,
            0
        )
        // Every tracked unread notice is flagged read locally; the server call below passes an
        // empty id list plus a true flag instead of individual ids.
        itemsById.forEach {
            it.value?.isReadBoo = true
        }
        AppManager.getInstance().userInfoLiveData.value?.let { user ->
            if (mViewModel.deleteNotices(mContext, user.id, mType, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    //打开设置页面
    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, mType)
    }

    /**
     * Both view models are cleared when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        mV1ViewModel.clear()
    }
}
