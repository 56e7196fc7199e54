package com.pelbetro.iworks.mvvm.view.activity.message.clue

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
import com.pelbetro.iworks.bean.message.clue.ClueItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.clue.ClueAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_message_clue.*
import java.io.Serializable

class ClueActivity : BaseActivity() {
    companion object {
        fun start(activity: AppCompatActivity, fragment: BaseFragment, clueType: Int?, requestCode: Int) {
            with(activity) {
                startActivityFromFragment(fragment, Intent(this, ClueActivity::class.java)
                        .putExtra("type", clueType as Serializable?), requestCode)
            }
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
    }
    private val mType by lazy {
        intent.getIntExtra("type", 0)
    }
    private var items = mutableListOf<ClueItemBean>()
    private val mAdapter by lazy {
        ClueAdapter(mContext, items)
    }
    private val itemsByNoticeId = mutableMapOf<Int?, ClueItemBean>()

    override fun getLayoutId(): Int = R.layout.activity_message_clue

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    override fun initView() {

        mViewModel.clue.observe(this@ClueActivity, Observer {
            it?.also { clueBean ->
                val request = mutableListOf<ClueItemBean>()
                val readSize = clueBean.readList?.list?.size ?: 0
                clueBean.readList?.list?.also {
                    request.addAll(0, it)
                }
                clueBean.notReadList.forEach {
                    it.isReadBoo = false
                    request.add(it)
                    itemsByNoticeId[it.noticeId] = it
                }
                if (clueBean.readList?.pageNum == 1) {
                    items.clear()
                    items.addAll(request)
                    mAdapter.notifyDataSetChanged()
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    mLvDisplay.stopScroll()
                    if (clueBean.notReadList.size > 0) {
                        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val last = layoutManager.findLastCompletelyVisibleItemPosition()
                        mTvScrollDown.visibility = if (last == mAdapter.itemCount - 1) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        layoutManager.scrollToPositionWithOffset(readSize, DimensionUtils.getScreenHeight(this) - DimensionUtils.dp2px(this, 200F))
                        markRead(first, last)
                    } else {
                        layoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
                    }
                } else {
                    items.addAll(0, request)
                    mAdapter.notifyItemRangeInserted(0, request.size)
                    mAdapter.notifyItemRangeChanged(0, items.size)
                }
            }
        })
        mLvDisplay.addOnScrollListener(object : android.support.v7.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: android.support.v7.widget.RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                if (first == 0) {
                    mViewModel.clue.value?.readList?.also {
                        if (!it.isLastPage && !mLayoutRefresh.isRefreshing) {
                            mLayoutRefresh.isRefreshing = true
                            AppManager.getInstance().userInfoLiveData.value?.also { userInfoBean ->
                                mViewModel.loadClue(mContext, mLayoutRefresh, userInfoBean.id, (it.pageNum
                                        ?: 1) + 1)
                            }
                        }
                    }
                }
                if (last == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }
                if (last == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }
                markRead(first, last)
            }
        })
    }

    override fun initData() {
        mLayoutRefresh.isEnabled = false
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect {
                        return Rect(
                                DimensionUtils.dp2px(this@ClueActivity, 12F),
                                if (position == 0) {
                                    DimensionUtils.dp2px(this@ClueActivity, 12F)
                                } else {
                                    0
                                },
                                DimensionUtils.dp2px(this@ClueActivity, 12F),
                                DimensionUtils.dp2px(this@ClueActivity, 24F)
                        )
                    }
                })
        ).setNestedScrollingDisabled().adapter = mAdapter
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.also {
            mViewModel.loadClue(mContext, mLayoutRefresh, it.id)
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
        itemsByNoticeId.values.forEach {
            it?.isReadBoo = true
        }
        AppManager.getInstance().userInfoLiveData.value?.also {
            if (mViewModel.deleteNotices(mContext, it.id, mType, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    private fun markRead(first: Int, last: Int) {
        val noticeIds = mutableListOf<Int>()
        for (i in first..last) {
            // A negative position means no item is completely visible; nothing is reported then
            if (i < 0) {
                return
            }
            mAdapter.getItem(i)?.noticeId?.takeIf {
                itemsByNoticeId.containsKey(it)
            }?.also {
                if (itemsByNoticeId[it]?.isReadBoo != true) {
                    itemsByNoticeId[it]?.isReadBoo = true
                    noticeIds.add(it)
                }
            }
        }
        AppManager.getInstance().userInfoLiveData.value?.also {
            if (mViewModel.deleteNotices(mContext, it.id, mType, noticeIds)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
