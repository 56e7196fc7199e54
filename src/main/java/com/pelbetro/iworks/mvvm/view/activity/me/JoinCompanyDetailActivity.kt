/*
 * Shows one business invitation, passed in the launch intent as an AssistantItemBean, and lets the
 * user accept it, reject it, or switch into the business once joined. initData lays out the screen
 * by the invitation's status (0 or 1), and the operation buttons send status changes through
 * NoticeViewModel or UserViewModel. Observers registered in initView react to those view model
 * results: they hand the new status back to the caller with setResult, redraw the screen or
 * finish, or restart HomeActivity after a switch. Callers must open the screen with start so the
 * result reaches them.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.alnonor.frame.extend.DimensionUtils.parseColor
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.assistant.AssistantItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_me_join_company_detail.*

class JoinCompanyDetailActivity : BaseActivity() {

    // Created lazily on first access and scoped to this activity; its sendStatus LiveData reports
    // the outcome of the accept and reject calls.
    private val mViewModel: NoticeViewModel by lazy {
        val factory = ViewModelProvider.NewInstanceFactory()
        ViewModelProvider(this, factory).get(com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel::class.java)
    }

    private val mUserViewModel: UserViewModel by lazy {
        val factory = ViewModelProvider.NewInstanceFactory()
        ViewModelProvider(this, factory).get(UserViewModel::class.java)
    }

    // Null when the extra is missing or is not an AssistantItemBean; every handler goes through
    // mAssistant?.let, so a null bean leaves the screen inert.
    private val mAssistant: AssistantItemBean? by lazy {
        intent.getSerializableExtra(KEY_OBJECT) as? AssistantItemBean
    }

    override fun getLayoutId(): Int = R.layout.activity_me_join_company_detail

    override fun initView() {
        mViewModel.sendStatus.observe(this, Observer { it ->
            it?.let { status ->
                setResult(Activity.RESULT_OK, Intent().putExtra(KEY_ID, mAssistant?.id).putExtra(KEY_STATUS, status))

                // Repeats the status 1 layout from initData and writes 1 back into the bean, so
                // the next tap on the first button takes the switch path in onOperation1Click
                // instead of accepting again.
                if (status == 1) {
                    mAssistant?.status = 1
                    mTvTitle.text = ""
                    mLayoutJoin.visibility = View.GONE
                    mLayoutJoined.visibility = View.VISIBLE
                    mBtnOperation1.visibility = View.VISIBLE
                    mBtnOperation2.visibility = View.INVISIBLE
                    mBtnOperation1.text = ""
                } else if (status == 2) {
                    // The result was already set above, so finishing here delivers the rejection
                    // to the caller.
                    finish()
                }
            }
        })

        mUserViewModel.saveResult.observe(this, Observer {
            // Dismissed before the null check, so the loading dialog shown in onOperation1Click
            // closes even when the save result is null.
            loadingDialog.dismiss()
            it?.let {
                // Throws if mActivity is null at this point.
                HomeActivity.startWithChangeUser(mActivity!!)
                ToastHelper.showToast(this, "")
            }
        })
    }

    override fun initData() {
        mAssistant?.let {
            // Any status other than 0 and 1 leaves the layout as inflated.
            when (it.status) {
                0 -> {
                    mTvTitle.text = ""
                    mLayoutJoin.visibility = View.VISIBLE
                    mLayoutJoined.visibility = View.GONE
                    // With no avatar image, the company badge falls back to text from businessName
                    // at size 30.
                    mLayoutCompanyAvatar.setAvatar(it.avatar, name = null, fallbackName = it.businessName, fallbackTextSize = 30f)
                    mTvCompany.text = it.businessName
                    mTvContent.text = "您正在使用账号 +86 ${AppManager.getInstance().loginAccount}"
                    mLayoutAvatar.setAvatar(it.personalAvatar, name = it.createBy)
                    mTvName.text = it.createBy
                    mBtnOperation1.visibility = View.VISIBLE
                    mBtnOperation2.visibility = View.VISIBLE
                    mBtnOperation1.text = ""
                }
                1 -> {
                    mTvTitle.text = ""
                    mLayoutJoin.visibility = View.GONE
                    mLayoutJoined.visibility = View.VISIBLE
                    mBtnOperation1.visibility = View.VISIBLE
                    mBtnOperation2.visibility = View.INVISIBLE
                    mBtnOperation1.text = ""
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        mUserViewModel.clear()
    }

    // Kept in a field because the dialog's own button listeners have to reach it to dismiss it.
    private var rejectDialog: TextViewDialog? = null

    fun onOperation1Click(v: View) {
        mAssistant?.let {
            when (it.status) {
                0 -> {
                    // Sends status 1 for the current user; if no user info is loaded yet, nothing
                    // is sent and the tap has no effect.
                    AppManager.getInstance().userInfoLiveData.value?.let { user ->
                        mViewModel.updateSendStatus(mContext, user.id, it.businessId, it.pid, 1)
                    }
                }
                1 -> {
                    // The loading dialog stays up until saveResult emits and the observer in
                    // initView dismisses it.
                    loadingDialog.show()
                    mUserViewModel.updateUserInfo(mContext, it.businessId)
                }
                else -> {}
            }
        }
    }

    fun onOperation2Click(v: View) {
        mAssistant?.let { bean ->
            rejectDialog = TextViewDialog(mContext).configure(title = "", content = "确定要拒绝来自 ${bean.businessName}",
                    leftListener = View.OnClickListener { rejectDialog?.dismiss() },
                    rightTextColor = parseColor(this@JoinCompanyDetailActivity, "#FF3B30"),
                    rightListener = View.OnClickListener {
                        rejectDialog?.dismiss()
                        AppManager.getInstance().userInfoLiveData.value?.let { user ->
                            mViewModel.updateSendStatus(mContext, user.id, bean.businessId, bean.pid, 2)
                        }
                    })
            rejectDialog?.show()
        }
    }

    companion object JoinCompanyDetailLauncher {

        private const val KEY_OBJECT = "assistant"
        private const val KEY_ID = ""
        private const val KEY_STATUS = "status"

        /**
         * Uses startActivityForResult so the caller's onActivityResult receives the id and status
         * extras that the sendStatus observer sets.
         */
        fun start(activity: AppCompatActivity, assistant: AssistantItemBean, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, JoinCompanyDetailActivity::class.java).putExtra(KEY_OBJECT, assistant), requestCode)
        }
    }
}
