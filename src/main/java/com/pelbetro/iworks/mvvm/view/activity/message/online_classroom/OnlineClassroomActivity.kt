package com.pelbetro.iworks.mvvm.view.activity.message.online_classroom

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
import com.pelbetro.iworks.bean.message.online_classroom.OnlineClassroomItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.OnlineClassRoomActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.online_classroom.OnlineClassroomAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_message_online_classroom.*

class OnlineClassroomActivity : BaseActivity() {

	private val mViewModel by lazy {
		ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
	}
	private val mType by lazy { intent.getIntExtra("type", 0) }

	private val items = mutableListOf<OnlineClassroomItemBean>()
	private val mAdapter by lazy { OnlineClassroomAdapter(mContext, items) }
	private val itemMap = mutableMapOf<Int?, OnlineClassroomItemBean>()

	fun onBackClick(v: View) {
		finish()
	}

	override fun onDestroy() {
		super.onDestroy()
		mViewModel.clear()
	}

	fun onMoreClick(v: View) {
		SettingActivity.start(mActivity, mType)
	}

	fun onTitleClick(v: View) {
		OnlineClassRoomActivity.start(mActivity)
	}

	//滑动到底部
	fun onScrollDownClick(v: View) {
		mLvDisplay.stopScroll()
		val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
		layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
		// Every tracked unread notice is flagged read locally, because the server call below
		// clears all notices of this type at once (deleteAll = true), so no id list is needed.
		itemMap.forEach { itemMap[it.key]?.isReadBoo = true }
		AppManager.getInstance().userInfoLiveData.value?.let {
			// RESULT_OK carries the type back only when the delete call reports success, so the
			// caller refreshes only that category.
			if (mViewModel.deleteNotices(mContext, it.id, mType, noticeIdList = arrayListOf(), deleteAll = true))
				setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
		}
	}

	override fun getLayoutId() = R.layout.activity_message_online_classroom

	override fun getStatusBarColorRes() = R.color.color_light_gray

	//标记已读
	private fun markRead(firstPos: Int, lastPos: Int) {
		val items = mutableListOf<Int>()
		// firstPos is -1 when no item is completely visible. The loop then returns at once, so
		// nothing is marked and no delete request is sent.
		for (i in firstPos..lastPos) {
			if (i >= 0) {
				val item = mAdapter.getItem(i)?.noticeId
				item?.let {
					// Only ids from itemMap (the unread list) count, and each is sent once. After
					// it is flagged read, later scroll callbacks skip it.
					if (itemMap.containsKey(item) && itemMap[item]?.isReadBoo != true) {
						itemMap[item]?.isReadBoo = true
						items.add(item)
					}
				}
			} else {
				return
			}
		}
		//清除已读消息
		AppManager.getInstance().userInfoLiveData.value?.let {
			if (mViewModel.deleteNotices(mContext, it.id, mType, items))
				setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
		}
	}

	override fun initView() {
		//在线课堂列表
		mViewModel.onlineClassroom.observe(this, Observer { bean ->
			bean?.let { bean ->
				mutableListOf<OnlineClassroomItemBean>().let { source ->
					var readCount = 0
					// Read notices go first and unread ones after them, so the first unread item
					// sits at index readCount.
					bean.readList?.let { readBean ->
						readCount = readBean.list.size
						source.addAll(0, readBean.list)
					}
					bean.notReadList.forEach { item ->
						item.isReadBoo = false
						source.add(item)
						itemMap[item.noticeId] = item
					}
					// Page 1 replaces the whole list. Any later page holds older read notices and
					// is prepended above the current items.
					if (bean.readList?.pageNum == 1) {
						items.clear()
						items.addAll(source)
						mAdapter.notifyDataSetChanged()

						val lm = mLvDisplay.layoutManager as LinearLayoutManager
						mLvDisplay.stopScroll()
						if (bean.notReadList.size > 0) {
							// These positions are taken before the scroll below, so only the items
							// visible before that jump get marked read.
							val firstPos = lm.findFirstCompletelyVisibleItemPosition()//第一个全可见view的位置，可以为-1
							val lastPos = lm.findLastCompletelyVisibleItemPosition()
							mTvScrollDown.visibility = if (lastPos == mAdapter.itemCount - 1) View.GONE else View.VISIBLE
							// This puts the first unread item at screen height minus 200dp from
							// the top, so it shows near the bottom with read history above it.
							lm.scrollToPositionWithOffset(
								readCount,
								DimensionUtils.getScreenHeight(this@OnlineClassroomActivity)
									- DimensionUtils.dp2px(this@OnlineClassroomActivity, 200f)
							)
							markRead(firstPos, lastPos)
						} else {
							lm.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
						}
					} else {
						items.addAll(0, source)
						mAdapter.notifyItemRangeInserted(0, source.size)
						// All rows are rebound because positions shifted, and the decoration gives
						// the top inset only to position 0.
						mAdapter.notifyItemRangeChanged(0, items.size)
					}
				}
			}
		})
		//滑动监听
		mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
				super.onScrolled(recyclerView, dx, dy)
				val lm = mLvDisplay.layoutManager as LinearLayoutManager
				val firstPos = lm.findFirstCompletelyVisibleItemPosition()//第一个全可见view的位置，如果没有，则为-1
				val lastPos = lm.findLastCompletelyVisibleItemPosition()

				// Reaching the top loads the next page of read notices until isLastPage is true.
				// The spinner shows while it loads.
				if (firstPos == 0) {
					//加载更多
					mViewModel.onlineClassroom.value?.let {
						if (it.readList?.isLastPage == false && !mLayoutRefresh.isRefreshing) {
							mLayoutRefresh.isRefreshing = true
							AppManager.getInstance().userInfoLiveData.value?.let { user ->
								mViewModel.loadOnlineClassroom(mContext, mLayoutRefresh, user.id, (it.readList?.pageNum ?: 1) + 1)
							}
						}
					}
				}
				// Exact equality means the button appears only on the scroll callback where the
				// third-from-last row becomes the last fully visible one.
				if (lastPos == lm.itemCount - 3 && lm.itemCount > 3)//倒数第三行出现时显示向下滚动按钮
					mTvScrollDown.visibility = View.VISIBLE
				if (lastPos == lm.itemCount - 1)//到达底部隐藏向下滚动按钮
					mTvScrollDown.visibility = View.GONE
				markRead(firstPos, lastPos)
			}
		})
	}

	override fun initData() {
		// Swipe-to-refresh is disabled, and the layout is used only as a loading indicator.
		mLayoutRefresh.isEnabled = false

		//列表设置
		mLvDisplay.itemAnimator = null
		mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
			override fun getRect(position: Int): Rect? {
				return Rect(
					DimensionUtils.dp2px(this@OnlineClassroomActivity, 12f),
					if (position == 0) DimensionUtils.dp2px(this@OnlineClassroomActivity, 12f) else 0,
					DimensionUtils.dp2px(this@OnlineClassroomActivity, 12f),
					DimensionUtils.dp2px(this@OnlineClassroomActivity, 24f)
				)
			}
		})).setNestedScrollingDisabled().adapter = mAdapter

		mLayoutRefresh.isRefreshing = true
		AppManager.getInstance().userInfoLiveData.value?.let { mViewModel.loadOnlineClassroom(mContext, mLayoutRefresh, it.id) }
	}

	//设置启动器-------------------------------------------------------------------------------------
	companion object OnlineClassroomLauncher {
		fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
			// The type extra may be null. Then getIntExtra on the receiving side falls back to 0.
			activity.startActivityFromFragment(fragment, Intent(activity, OnlineClassroomActivity::class.java).putExtra("type", type), requestCode)
		}
	}
	//-----------------------------------------------------------------------------------------------
}
