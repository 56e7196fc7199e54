package com.pelbetro.iworks.mvvm.view.activity.message.operation_center

import com.alnonor.frame.extend.DimensionUtils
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
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.operation_center.OperationCenterItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.operation_center.OperationCenterAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_message_operation_center.*

class OperationCenterActivity : BaseActivity() {
    companion object Launcher {
        fun startForResult(activity: AppCompatActivity, fragment: BaseFragment, integer: Int?, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(activity, OperationCenterActivity::class.java)
                    .putExtra("type", integer), requestCode)
        }
    }

    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(NoticeViewModel::class.java)
    }

    private val type by lazy { intent.getIntExtra("type", 0) }
    private val items = mutableListOf<OperationCenterItemBean>()
    private val adapter by lazy { OperationCenterAdapter(mContext, items) }
    private val noticeMap = mutableMapOf<Int?, OperationCenterItemBean>()

    override fun getLayoutId(): Int = R.layout.activity_message_operation_center

    override fun initView() {
        viewModel.operationCenter.observe(this, Observer {
            it ?: return@Observer
            val list = mutableListOf<OperationCenterItemBean>()
            val readListSize = it.readList?.list?.size ?: 0
            it.readList?.list?.let { it1 -> list.addAll(0, it1) }
            it.notReadList.forEach { it3 ->
                it3.isReadBoo = false
                list.add(it3)
                noticeMap[it3.noticeId] = it3
            }
            if (it.readList?.pageNum != 1) {
                items.addAll(0, list)
                adapter.notifyItemRangeInserted(0, list.size)
                adapter.notifyItemRangeChanged(0, items.size)
            } else {
                items.clear()
                items.addAll(list)
                adapter.notifyDataSetChanged()
                mLvDisplay.apply {
                    val layoutManager = layoutManager as LinearLayoutManager
                    // 取消滚动效果
                    stopScroll()

                    if (it.notReadList.isNotEmpty()) {
                        val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                        mTvScrollDown.visibility = if (lastPosition == adapter!!.itemCount - 1) View.GONE else View.VISIBLE
                        val height = DimensionUtils.getScreenHeight(this@OperationCenterActivity) - DimensionUtils.dp2px(this@OperationCenterActivity, 200F)
                        layoutManager.scrollToPositionWithOffset(readListSize, height)
                        markVisibleRead(firstPosition, lastPosition)
                    } else {
                        layoutManager.scrollToPositionWithOffset(adapter!!.itemCount - 1, 0)
                    }
                }
            }
        })

        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                if (firstPosition == 0) {
                    val readList = viewModel.operationCenter.value?.readList
                    if (readList != null && !readList.isLastPage && !mLayoutRefresh.isRefreshing) {
                        mLayoutRefresh.isRefreshing = true
                        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
                        if (userInfoBean != null) {
                            viewModel.loadOperationCenter(mContext, mLayoutRefresh, userInfoBean.id, (readList.pageNum ?: 1) + 1)
                        }
                    }
                }
                if (lastPosition == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }
                if (lastPosition == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }
                markVisibleRead(firstPosition, lastPosition)
            }
        })
    }

    override fun initData() {
        mLayoutRefresh.isEnabled = false
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                return Rect(DimensionUtils.dp2px(this@OperationCenterActivity, 12F), if (position == 0) DimensionUtils.dp2px(this@OperationCenterActivity, 12F) else 0, DimensionUtils.dp2px(this@OperationCenterActivity, 12F), DimensionUtils.dp2px(this@OperationCenterActivity, 24F))
            }
        })).setNestedScrollingDisabled().adapter = adapter
        mLayoutRefresh.isRefreshing = true
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        if (userInfoBean != null) {
            viewModel.loadOperationCenter(mContext, mLayoutRefresh, userInfoBean.id)
        }
    }

    // 将可见区域内的未读通知标记为已读
    private fun markVisibleRead(firstPosition: Int, lastPosition: Int) {
        val ids = mutableListOf<Int>()

        for (index in firstPosition .. lastPosition) {
            if (index < 0) return
            val noticeId = adapter.getItem(index)?.noticeId
            if (noticeId != null && noticeMap.containsKey(noticeId) && noticeMap[noticeId]?.isReadBoo != true) {
                noticeMap[noticeId]?.isReadBoo = true
                ids.add(noticeId)
            }
        }

        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        if (userInfoBean != null && viewModel.deleteNotices(mContext, userInfoBean.id, type, ids)) {
            setResult(Activity.RESULT_OK, Intent().putExtra("type", type))
        }
    }

    fun onScrollDownClick(v: View) {
        mLvDisplay.stopScroll()
        mLvDisplay.apply {
            val layoutManager = layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
            noticeMap.forEach { (_, value) -> value.isReadBoo = true }
            val userInfoBean = AppManager.getInstance().userInfoLiveData.value
            if (userInfoBean != null && viewModel.deleteNotices(this@OperationCenterActivity.mContext, userInfoBean.id, type, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", type))
            }
        }
    }

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    fun onBackClick(v: View) {
        finish()
    }

    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, type)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }
}
