/*
 * Lets the logged-in account link or unlink its WeChat and Alipay logins. initData fetches the
 * current binding state into bindThirdPartyInfo, whose observer updates both labels and unlocks
 * the click handlers. Tapping an unbound provider starts its authorization. Alipay answers through
 * an OpenAuthTask callback and WeChat through a StatusCode event received by onWxLogin, and either
 * path passes the code to bindThirdParty. Tapping a bound provider opens a confirm dialog that
 * calls unbindThirdParty, and the bindSuccess and unbindSuccess observers toast and refetch so the
 * labels and cached state follow every change.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alipay.sdk.app.OpenAuthTask
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.BindThirdPartyBean
import com.pelbetro.iworks.model.StatusCode
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.IconTextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_me_other_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 第三方登录界面
 */
class OtherLoginActivity : BaseActivity() {

    /**
     * view model
     */
    private val mViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    /**
     * 微信绑定提示框
     */
    private var mWechatDialog: IconTextViewDialog? = null

    /**
     * 支付宝绑定提示框
     */
    private var mAlipayDialog: IconTextViewDialog? = null

    /**
     * 绑定信息是否已加载
     */
    private var mBindLoaded: Boolean = false

    /**
     * 当前操作的第三方类型：1 支付宝，2 微信
     */
    private var mLoginType: Int = 0

    override fun getLayoutId() = R.layout.activity_me_other_login

    override fun initView() {
        /*
           绑定监听
         */
        mViewModel.bindThirdPartyInfo.observe(this, Observer { bean ->
            bean?.apply {
                // Once any bean arrives the click handlers are enabled, and the flag is never set
                // back to false.
                mBindLoaded = true
                // A null isBIndwx or isBIndzfb fails the == 0 check, so that provider gets the
                // same text as a bound one.
                mTvWechat.text = if (isBIndwx?.toInt() == 0) "" else ""
                mTvAlipay.text = if (isBIndzfb?.toInt() == 0) "" else ""
            }
        })

        /*
           绑定监听
         */
        mViewModel.bindSuccess.observe(this, Observer { b ->
            b?.apply {
                // Only a true value reacts; the refetch makes bindThirdPartyInfo, which the click
                // handlers read, reflect the new binding.
                if (b) {
                    ToastHelper.showToast(this@OtherLoginActivity, "")
                    mViewModel.fetchBindThirdParty(mContext)
                }
            }
        })

        /*
           解绑监听
         */
        mViewModel.unbindSuccess.observe(this, Observer { b ->
            b?.apply {
                // Unbinding mirrors binding: on true, show a toast and reload the binding state.
                if (b) {
                    ToastHelper.showToast(this@OtherLoginActivity, "")
                    mViewModel.fetchBindThirdParty(mContext)
                }
            }
        })
    }

    override fun initData() {
        mViewModel.fetchBindThirdParty(mContext)
    }

    fun onAlipayClick(v: View) {
        // Taps before the first binding info arrives, or while its value is null, do nothing.
        if (mBindLoaded) {
            mViewModel.bindThirdPartyInfo.value?.apply {
                // Flag 0 means unbound, so authorize and bind; any other value, null included,
                // offers to unbind instead.
                if (isBIndzfb?.toInt() == 0) {
                    WeChatShare.getInstance().authAlipay(this@OtherLoginActivity, object : OpenAuthTask.Callback {
                        override fun onResult(resultCode: Int, message: String, bundle: Bundle) {
                            when (resultCode) {
                                // Only result code 9000 continues to binding, using the auth_code
                                // entry of the returned bundle; every other code only shows a
                                // toast.
                                9000 -> {
                                    val authCode = bundle.get("auth_code").toString()
                                    mLoginType = 1
                                    mViewModel.bindThirdParty(mContext, AppManager.getInstance().loginAccount, authCode, mLoginType)
                                }
                                else -> ToastHelper.showToast(this@OtherLoginActivity, "")
                            }
                        }
                    })
                } else {
                    // The dialog gets two listeners: the first dismisses and unbinds Alipay as
                    // type 1, the second only dismisses.
                    mAlipayDialog = IconTextViewDialog(mContext)
                            .setData(R.drawable.ic_alipay, "", "", "", "", null, null,
                                    View.OnClickListener {
                                        mAlipayDialog?.dismiss()
                                        mLoginType = 1
                                        mViewModel.unbindThirdParty(mContext, AppManager.getInstance().loginAccount, mLoginType)
                                    }, View.OnClickListener {
                                        mAlipayDialog?.dismiss()
                                    })
                    mAlipayDialog?.show()
                }
            }
        }

    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dialogs still showing are dismissed so they do not outlive the activity's window.
        mWechatDialog?.dismiss()
        mAlipayDialog?.dismiss()
        mViewModel.clear()
    }

    fun onWechatClick(v: View) {
        if (mBindLoaded) {
            mViewModel.bindThirdPartyInfo.value?.apply {
                if (isBIndwx?.toInt() == 0) {
                    // No result comes back here; the WeChat outcome arrives later as a StatusCode
                    // event handled by onWxLogin.
                    WeChatShare.getInstance().loginWeChat(loadingDialog)
                } else {
                    // Same confirm flow as Alipay, but unbinding uses type 2.
                    mWechatDialog = IconTextViewDialog(mContext)
                            .setData(R.drawable.ic_wechat, "", "", "", "", null, null,
                                    View.OnClickListener {
                                        mWechatDialog?.dismiss()
                                        mLoginType = 2
                                        mViewModel.unbindThirdParty(mContext, AppManager.getInstance().loginAccount, mLoginType)
                                    }, View.OnClickListener {
                                        mWechatDialog?.dismiss()
                                    })
                    mWechatDialog?.show()
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread. Status 0 carries the WeChat code, which is bound
     * as type 2; statuses 1, 2 and 3 each show a toast; any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLogin(event: StatusCode) {
        when (event.status) {
            0 -> {
                mLoginType = 2
                mViewModel.bindThirdParty(mContext, AppManager.getInstance().loginAccount, event.code, mLoginType)
            }
            1 -> ToastHelper.showToast(this, "")
            3 -> ToastHelper.showToast(this, "")
            2 -> ToastHelper.showToast(this, "")
        }
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, OtherLoginActivity::class.java))
        }
    }
}
