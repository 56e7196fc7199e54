/*
 * Shows the home message list and keeps it in step with the signed-in user and the
 * NoticeViewModel. User info from AppManager decides which company tip banner is shown and which
 * user id, if any, is passed when the list is loaded. Loads run on pull-to-refresh, a
 * MessageRefreshEvent, onResume while visible and un-hiding. Their results come back through the
 * view model's LiveData observers, which rewrite the shared messages list and notify the adapter.
 * Pin and select requests from toggleTop and updateMessage, and read-count lookups after an
 * activity result, also go through the view model and end in those observers.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.support.v4.widget.SwipeRefreshLayout
import android.view.Gravity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.Message
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.event.MessageRefreshEvent
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.ScannerActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinOrCreateCompanyActivity
import com.pelbetro.iworks.mvvm.view.adapter.home.message.MessageAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.popup.MessageMorePopup
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.storage.Constants
import kotlinx.android.synthetic.main.fragment_home_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment() {
    companion object {
        fun newInstance(): MessageFragment {
            return MessageFragment()
        }
    }

    /**
     * Message type returned by the activity result for request code 0, defaulting to 0. The
     * readCount observer uses it to find which row gets the new unread count.
     */
    private var messageType: Int = 0

    /**
     * Scoped to this fragment, and NewInstanceFactory builds it with its no-argument constructor.
     */
    private val viewModel: NoticeViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
    }

    /**
     * The single list the adapter renders. Observers change it in place and then notify the
     * adapter, so it is never reassigned.
     */
    private val messages = mutableListOf<Message>()
    /**
     * Created on first use, after mContext is available. It receives this fragment along with the
     * shared list.
     */
    private val adapter by lazy { MessageAdapter(mContext, this, messages) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_message
    }

    override fun initView() {
        AppManager.getInstance().apply {
            // The avatar is redrawn each time the user info changes, and null values are ignored.
            userInfoLiveData.observe(this@MessageFragment, Observer<UserInfoBean> {
                it?.apply {
                    mLayoutAvatar.setAvatar(avatar, nickName, textSize = 9F, fallbackTextSize = 11F)
                }
            })
        }
        viewModel.apply {
            // Each emission replaces the whole list. A null list leaves it empty, and the adapter
            // is then fully refreshed.
            messageList.observe(this@MessageFragment, Observer { messageList ->
                messages.clear()
                messageList?.apply {
                    messages.addAll(this)
                }
                adapter.notifyDataSetChanged()
            })
            readCount.observe(this@MessageFragment, Observer { count ->
                count?.apply {
                    // forEachIndexed sets notReadCount on every row whose type matches, but
                    // position keeps only the last match. Only that row is rebound, with the
                    // "changeCount" payload for a partial update.
                    var position = -1
                    messages.forEachIndexed { index, message ->
                        if (message.type == messageType) {
                            message.notReadCount = count
                            position = index
                        }
                    }
                    if (position != -1) {
                        adapter.notifyItemChanged(position, "changeCount")
                    }
                }
            })
            // The emitted type picks the swiped row to close, and the full list is then reloaded
            // to show the new order.
            statusCode.observe(this@MessageFragment, Observer { type ->
                type?.apply {
                    adapter.closeSwipe(type)
                    refreshMessages()
                }
            })
            selectedMessage.observe(this@MessageFragment, Observer { message ->
                message?.apply {
                    adapter.closeSwipe(type)
                    // The last row with the selected message's type is removed locally without
                    // reloading. If no row matches, nothing is removed, but the adapter is still
                    // refreshed.
                    var position = -1
                    messages.forEachIndexed { index, item ->
                        if (item.type == type) {
                            position = index
                        }
                    }
                    if (position != -1) {
                        messages.removeAt(position)
                    }
                    adapter.notifyDataSetChanged()
                }
            })
        }

        mLayoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshMessages()
            }
        })

        mLayoutAvatar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (mActivity as HomeActivity).showMenu()
            }
        })
        // Returning true consumes the long press, so a long press on the avatar does not also
        // count as a click that opens the menu.
        mLayoutAvatar.setOnLongClickListener(ConsumeLongClickListener)

        // The search area gets a listener that does nothing when tapped.
        mLayoutSearch.setOnClickListener(EmptyClickListener)
        mLayoutMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Drops the popup below the more button, shifted 100dp left and 12dp down.
                MessageMorePopup(mActivity).showAsDropDown(mLayoutMore, -DimensionUtils.dp2px(mContext, 100F), DimensionUtils.dp2px(mContext, 12F), Gravity.BOTTOM)
            }
        })
        mLayoutScanner.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                ScannerActivity.start(mActivity)
            }

        })

        mLayoutCreateCompany.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                JoinOrCreateCompanyActivity.start(mActivity)
            }
        })
        mIvCreateCompanyClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Hides the tip and stores false under its key, so initData keeps it hidden on
                // later launches.
                mLayoutCreateCompany.visibility = View.GONE
                val preference = DimensionUtils.getPreferenceHelper(mContext)
                preference?.apply {
                    putPreference(mContext, Constants.createCompanyKey, false)
                }
            }
        })
        mIvEnterCompanyClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mLayoutEnterCompany.visibility = View.GONE
                val preference = DimensionUtils.getPreferenceHelper(mContext)
                preference?.apply {
                    putPreference(mContext, Constants.enterCompanyKey, false)
                }
            }
        })
    }

    override fun initData() {
        // Registered here and unregistered in onDestroy, so onMessageRefresh receives events only
        // between those two calls.
        EventBus.getDefault().register(this)

        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val paddingLeft = DimensionUtils.dp2px(mContext, 12F)
                val paddingV = DimensionUtils.dp2px(mContext, 8F)
                // Every row gets 12dp side padding and 8dp below it, but only row 0 gets 8dp
                // above. Rows are therefore 8dp apart, not 16dp.
                val paddingTop = if (position == 0) paddingV else 0
                val paddingBottom = paddingV
                return Rect(paddingLeft, paddingTop, paddingLeft, paddingBottom)
            }
        })).setNestedScrollingDisabled().adapter = adapter

        AppManager.getInstance().userInfoLiveData.value?.apply {
            // A null or zero businessId shows the title and the create-company tip. Any other
            // value shows the enter-company tip instead. Only one of the two tips is ever visible.
            if (businessId == null || businessId == 0) {
                mTvTitle.visibility = View.VISIBLE

                // The tip stays visible until it has been closed once
                var isShowCreateCompany: Boolean? = null
                val preference = DimensionUtils.getPreferenceHelper(mContext)
                preference?.apply {
                    isShowCreateCompany = getPreference<Boolean>(mContext, Constants.createCompanyKey)
                }
                // Both null and true count as not closed. The tip hides only after false has been
                // stored, or when no helper was returned and the value stays null.
                if (isShowCreateCompany != false) {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_person_create_company_tip)
                    val layoutParamsWidth = DimensionUtils.getScreenWidth(mContext).toFloat() - DimensionUtils.dp2px(mContext, 24F)
                    // Height follows the image's aspect ratio at full width less 24dp. For
                    // example, a 1080px screen at density 3 gives 1080 − 72 = 1008px, and a
                    // 600×300 bitmap then gives 504px.
                    val layoutParamsHeight = layoutParamsWidth * bitmap.height / bitmap.width
                    val layoutParams = mIvCreateCompany.layoutParams
                    layoutParams.height = layoutParamsHeight.toInt()
                    mIvCreateCompany.layoutParams = layoutParams
                    mLayoutCreateCompany.visibility = View.VISIBLE
                } else {
                    mLayoutCreateCompany.visibility = View.GONE
                }
                mLayoutEnterCompany.visibility = View.GONE
            } else {
                mTvTitle.visibility = View.GONE

                var isShowEnterCompany: Boolean? = null
                val preference = DimensionUtils.getPreferenceHelper(mContext)
                preference?.apply {
                    isShowEnterCompany = getPreference<Boolean>(mContext, Constants.enterCompanyKey)
                }
                if (isShowEnterCompany != false) {
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_enter_company_tip)
                    val layoutParamsWidth = DimensionUtils.getScreenWidth(mContext).toFloat() - DimensionUtils.dp2px(mContext, 24F)
                    val layoutParamsHeight = layoutParamsWidth * bitmap.height / bitmap.width
                    val layoutParams = mIvEnterCompany.layoutParams
                    layoutParams.height = layoutParamsHeight.toInt()
                    mIvEnterCompany.layoutParams = layoutParams
                    mLayoutEnterCompany.visibility = View.VISIBLE
                } else {
                    mLayoutEnterCompany.visibility = View.GONE
                }
                mLayoutCreateCompany.visibility = View.GONE
            }

            // Runs only when user info is already present. Otherwise the first load waits for a
            // later refresh trigger.
            refreshMessages()
        }
    }

    fun refreshMessages() {
        AppManager.getInstance().userInfoLiveData.value?.apply {
            // userId is null when businessId is null or 0, and is the user's id otherwise. For
            // example, businessId 5 with id 42 passes 42.
            val userId = if (businessId == null) null else if (businessId != 0) id else null
            viewModel.loadMessageList(mContext, mLayoutRefresh, userId)
        }
    }

    fun toggleTop(message: Message) {
        AppManager.getInstance().userInfoLiveData.value?.apply {
            // isTop 1 sends 0, and any other value, 0 included, sends 1. The result arrives
            // through the statusCode observer.
            val sortFlag = if (message.isTop == 1) 0 else 1
            viewModel.updateStatusCode(mContext, id, message.type, sortFlag)
        }
    }

    fun updateMessage(message: Message) {
        AppManager.getInstance().userInfoLiveData.value?.apply {
            // The result arrives through the selectedMessage observer, which removes the row.
            viewModel.selectMessage(mContext, id, message)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 0 with RESULT_OK is handled. The returned type is kept so the
        // readCount observer can match it.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            messageType = data!!.getIntExtra("type", 0)
            AppManager.getInstance().userInfoLiveData.value?.apply {
                viewModel.loadReadCount(mContext, id, messageType)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        viewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Covers show and hide switches between home fragments, where onResume may not run again.
        if (!hidden) {
            refreshMessages()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageRefresh(event: MessageRefreshEvent) {
        refreshMessages()
    }

    override fun onResume() {
        super.onResume()

        // Skips the reload while the fragment is hidden behind another one. onHiddenChanged
        // reloads it when it is shown.
        if (isVisible) {
            refreshMessages()
        }
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

    private object ConsumeLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            return true
        }
    }
}
