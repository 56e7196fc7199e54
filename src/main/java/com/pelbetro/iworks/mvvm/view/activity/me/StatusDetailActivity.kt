/*
 * Shows the detail screen for one StatusBean passed in the "status" intent extra, where the user
 * picks a duration option, toggles a switch and manages a list of auto-reply messages. initData
 * attaches the adapter and asks UserViewModel for the status info and message list, using the
 * current user from AppManager. initView registers LiveData observers that update the switch, the
 * time text and the shared message list when results arrive. Adding, deleting or selecting a
 * message sets RESULT_OK and reloads the list on success, while saving calls authenticate and
 * finishes on success. mSelectedKeyMap is shared by the status observer, the time dialog and the
 * save action.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.alnonor.frame.extend.DimensionUtils.getColor
import android.app.Activity
import android.arch.lifecycle.ViewModelProvider
import android.support.v7.app.AppCompatActivity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.user.StatusBean
import com.pelbetro.iworks.bean.user.StatusInfoMessageBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.StatusDetailAutoReplyAdapter
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.CommonViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.RecyclerView
import com.pelbetro.iworks.widget.SlideSwitch

class StatusDetailActivity : BaseActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(UserViewModel::class.java)
    }
    private val mCommonViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(CommonViewModel::class.java)
    }
    /**
     * Null when the extra is missing or is not a StatusBean, in which case every request below
     * passes a null status id.
     */
    private val mStatus: StatusBean? by lazy {
        intent.getSerializableExtra("status") as? StatusBean
    }
    /**
     * Backing list handed to the adapter by reference, so observers change it in place and then
     * notify the adapter instead of replacing it.
     */
    private val mMessages = mutableListOf<StatusInfoMessageBean>()
    /**
     * Built on first access, which is the setAdapter call in initData.
     */
    private val mAdapter: StatusDetailAutoReplyAdapter by lazy { StatusDetailAutoReplyAdapter(mContext, mMessages) }

    private var mEditTextDialog: EditTextDialog? = null
    private var mChooseDialog: ChooseDialog? = null
    private var mTextViewDialog: TextViewDialog? = null
    /**
     * Currently chosen "statusTime" option; it stays null until the status observer or onTimeClick
     * fills it, and null makes onSaveClick send the stored duration instead.
     */
    private var mSelectedKeyMap: KeyMapBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_me_status_detail
    }

    override fun initView() {
        // A null result turns the switch off; otherwise it is on only when disturb equals 1.
        mViewModel.statusInfo.observe(this, { statusInfo ->
           if (statusInfo == null) {
               findViewById<SlideSwitch>(R.id.mVSwitch).setState(false)
           } else {
               findViewById<SlideSwitch>(R.id.mVSwitch).setState(statusInfo.disturb == 1)
           }
            val keyMaps = AppManager.getInstance().keyMaps
            val maps = keyMaps?.get("statusTime")
            if (maps != null) {
                // Preselect the time option matching the saved duration, else the first one
                var newList = maps.filter { keyMapBean ->
                    keyMapBean.code == statusInfo?.duration
                }
                // Only a single exact match is taken. With zero or several matches the previous
                // selection is kept, so a value chosen earlier survives later emissions.
                if (newList.isNotEmpty() && newList.size == 1) {
                    mSelectedKeyMap = newList[0]
                }
                // Fallback example: if the saved duration matches no option code, the first option
                // in the list is shown and selected.
                if (mSelectedKeyMap == null) {
                    mSelectedKeyMap = maps[0]
                }
                findViewById<TextView>(R.id.mTvTime).text = mSelectedKeyMap?.codeName
            }
        })
        // A null list empties the screen rather than keeping stale messages.
        mViewModel.statusMessageList.observe(this, { list ->
            mMessages.clear()
            if (list != null) {
                mMessages.addAll(list)
            }
            mAdapter.notifyDataSetChanged()
        })
        mViewModel.addMessageResult.observe(this, { success ->
            if (success == true) {
                // RESULT_OK tells the launching screen, via the request code given to start, that
                // the messages changed; the reload reuses the same ids as initData.
                setResult(Activity.RESULT_OK)
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mViewModel.reloadStatusMessages(mContext,
                        userInfo.userId,
                        userInfo.businessId,
                        mStatus?.id
                    )
                }
            }
        })
        mViewModel.deleteMessageResult.observe(this, { success ->
            if (success == true) {
                setResult(Activity.RESULT_OK)
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mViewModel.reloadStatusMessages(mContext,
                        userInfo.userId,
                        userInfo.businessId,
                        mStatus?.id
                    )
                }
            }
        })
        mViewModel.selectMessageResult.observe(this, { success ->
            if (success == true) {
                setResult(Activity.RESULT_OK)
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mViewModel.reloadStatusMessages(mContext,
                        userInfo.userId,
                        userInfo.businessId,
                        mStatus?.id
                    )
                }
            }
        })
        // A successful save returns RESULT_OK and closes the screen; a failure leaves it open with
        // the user's choices intact.
        mViewModel.authResult.observe(this, { success ->
            if (success == true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun initData() {
        mStatus?.let {
            if (!it.icon.isNullOrEmpty()) {
                // The !! holds because the check above excludes null; the icon path is turned into
                // a presigned URL before Glide loads it.
                Glide.with(mContext).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it.icon!!))).into(findViewById<ImageView>(R.id.mIvStatus))
            }
            findViewById<TextView>(R.id.mTvStatus).setText(it.statusName)
        }

        // Attaching here forces creation of the lazy adapter before any message observer can
        // notify it.
        findViewById<RecyclerView>(R.id.mLvAutoReply).initLinearLayoutManager().setAdapter(mAdapter)

        // Without loaded user info no request is sent, and the switch, time and list keep their
        // layout defaults.
        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
            mViewModel.loadStatusInfo(mContext,
                userInfo.userId,
                userInfo.businessId,
                mStatus?.id
            )
            mViewModel.reloadStatusMessages(mContext,
                userInfo.userId,
                userInfo.businessId,
                mStatus?.id
            )
        }
    }

    companion object Launcher {
        /**
         * Sends the status under the same "status" key that mStatus reads.
         */
        fun start(activity: AppCompatActivity, status: StatusBean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, StatusDetailActivity::class.java)
                .putExtra("status", status), requestCode)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClick(view: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onTimeClick(view: View) {
        val keyMaps = AppManager.getInstance().keyMaps
        val maps = keyMaps?.get("statusTime")
        // The selection is derived again only when nothing is chosen yet, using the status info
        // value current at click time.
        if (mSelectedKeyMap == null && maps != null) {
            var newList = maps.filter { keyMapBean ->
                keyMapBean.code == mViewModel?.statusInfo?.value?.duration
            }
            if (newList.isNotEmpty() && newList.size == 1) {
                mSelectedKeyMap = newList[0]
            }
        }
        // Each click builds a new dialog and replaces the reference; picking an item only changes
        // the displayed time, and nothing is sent until onSaveClick.
        mChooseDialog = ChooseDialog(mContext)
            .setData("", maps, mSelectedKeyMap)
            ?.setOnItemClickListener(object : ChooseDialog.OnItemClickListener {
                override fun onItemClick(position: Int, item: KeyMapBean) {
                    mSelectedKeyMap = item
                    findViewById<TextView>(R.id.mTvTime).text = mSelectedKeyMap?.codeName
                    mChooseDialog?.dismiss()
                }
            })
        mChooseDialog?.show()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSaveClick(view: View) {
        // Duration sent: the chosen option's code, or else the stored duration, or else an empty
        // string. For example, with no selection and a stored "60", "60" is sent. The switch maps
        // to 1 when on and 0 when off.
        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
            mViewModel.authenticate(mContext,
                userInfo.userId,
                userInfo.businessId,
                mStatus?.id.toString(),
                if (mSelectedKeyMap == null) mViewModel.statusInfo.value?.duration ?: "" else mSelectedKeyMap?.code ?: "",
                if (findViewById<SlideSwitch>(R.id.mVSwitch).isOn()) 1 else 0)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onCustomReplyClick(view: View) {
        mEditTextDialog = EditTextDialog(mContext)
            .setData(
                "自定义回复内容",
                null,
                "",
                0,
                DimensionUtils.dp2px(
                    this@StatusDetailActivity,
                    90F
                ),
                null,
                null,
                null,
                null,
                View.OnClickListener { mEditTextDialog?.dismiss() },
                View.OnClickListener {
                    // Null or empty input shows a toast and leaves the dialog open; valid input
                    // closes it before the add request.
                    val content: String? = mEditTextDialog?.getContent()
                    if (!TextUtils.isEmpty(content)) {
                        mEditTextDialog?.dismiss()
                        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                            mViewModel.addStatusMessage(mContext,
                                userInfo.userId,
                                userInfo.businessId,
                                mStatus?.id,
                                content)
                        }
                    } else {
                        ToastHelper.showToast(this@StatusDetailActivity, "")
                    }
                })
        mEditTextDialog?.show()
    }

    /**
     * Asks for confirmation first; the message is deleted only from the confirm button, and its
     * success triggers the reload set up in initView.
     */
    fun showDeleteDialog(messageId: Int?) {
        mTextViewDialog = TextViewDialog(mContext).configure(
            "确定要删除吗?",
            null,
            8,
            "",
            "",
            0,
            getColor(mContext, R.color.color_blue),
            0,
            0,
            0,
            0,
            View.OnClickListener { mTextViewDialog?.dismiss()
            },
            View.OnClickListener {
                mTextViewDialog?.dismiss()
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mViewModel.deleteStatusMessage(mContext,
                        userInfo.userId,
                        userInfo.businessId,
                        mStatus?.id,
                        messageId)
                }
            }
        )
        mTextViewDialog?.show()
    }

    /**
     * Unlike deletion, selection is sent immediately without confirmation.
     */
    fun selectMessage(messageId: Int?) {
        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
            mViewModel.selectStatusMessage(mContext,
                userInfo.userId,
                userInfo.businessId,
                mStatus?.id,
                messageId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs still showing are dismissed so none outlives the destroyed activity window.
        mEditTextDialog?.dismiss()
        mChooseDialog?.dismiss()
        mTextViewDialog?.dismiss()
        mViewModel.clear()
        mCommonViewModel.clear()
    }
}
