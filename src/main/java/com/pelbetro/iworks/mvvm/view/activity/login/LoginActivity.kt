/*
 * Drives the login screen: a typed phone number is checked through LoginViewModel, whose
 * mobileCheckResult routes to the code or password screen. Alipay and WeChat authorization codes
 * go through thirdPartyLogin, and thirdPartyLoginInfo then decides between home and phone binding,
 * using the remembered pendingCode and loginType. Extras set by the LoginLauncher methods make
 * initData clear the stored login and say why. WeChat results arrive as StatusCode events in
 * onWxLogin, not through a callback.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.app.ActivityManager
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alipay.sdk.app.OpenAuthTask
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.pelbetro.iworks.R
import com.pelbetro.iworks.model.StatusCode
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.storage.Constants
import com.pelbetro.iworks.ui.showToast
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginActivity: BaseActivity() {

    override fun getLayoutId() = R.layout.activity_login

    /**
     * Created on first access with NewInstanceFactory, so LoginViewModel needs a no-argument
     * constructor.
     */
    private val mViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[LoginViewModel::class.java]
    }

    /**
     * Launch-reason flags are read once from the intent extras and default to false when absent;
     * only the LoginLauncher methods set them.
     */
    private val isLogout: Boolean by lazy {
        intent.getBooleanExtra("isLogout", false)
    }

    private val isRelogin: Boolean by lazy {
        intent.getBooleanExtra("isRelogin", false)
    }

    private val isTokenTimeOut: Boolean by lazy {
        intent.getBooleanExtra("isTokenTimeOut", false)
    }

    //登录方式: 1 支付宝, 2 微信
    private var loginType = 0

    //第三方授权码
    private var pendingCode = ""

    override fun initView() {
        // Result 0 opens the code screen; any other non-null value opens the password screen, both
        // with the typed number.
        mViewModel.mobileCheckResult.observe(this, Observer {
            it?.let {
                when(it) {
                    0 -> CodeActivity.start(mActivity, mEtMobile.getTextContent())
                    else -> PasswordActivity.start(mActivity, mEtMobile.getTextContent())
                }
                // Resetting to null stops the last result from being delivered again to a new
                // observer and reopening the next screen.
                mViewModel.mobileCheckResult.value = null
            }
        })
        mViewModel.thirdPartyLoginInfo.observe(this, Observer {
            it?.let {
                // Only isBindPhone == 1 counts as a finished login; any other value sends the user
                // to bind a phone with the stored authorization code and login type.
                if(it.isBindPhone == 1) {
                    showToast("登录成功")
                    // 登录信息
                    AppManager.getInstance().userInfoLiveData.value = it.copy()
                    // Token and phone must be non-null here, as !! throws otherwise; they go both
                    // into AppManager and into preferences.
                    AppManager.getInstance().loginToken = it.token!!
                    AppManager.getInstance().loginAccount = it.phone!!
                    getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.userInfoKey, Gson().toJson(it))
                    getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.loginTokenKey, it.token!!)
                    getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.loginAccountKey, it.phone!!)

                    HomeActivity.start(mActivity)
                    // Closes this activity and those below it in the task, so going back from home
                    // does not reach login.
                    finishAffinity()

                } else {
                    BindMobileActivity.start(mActivity, pendingCode, loginType)
                }
                mViewModel.thirdPartyLoginInfo.value = null
            }
            // Runs after every emission, including null ones; pendingCode is left unchanged.
            loginType = 0
        })
        mEtMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //是否可以点击
                mBtnNext.isEnabled = !(s.isNullOrEmpty()) && s?.length == 11
                //是否显示 清空按钮
                mIvDelete.visibility = if (s.isNullOrEmpty())
                    View.GONE
                else
                    View.VISIBLE
            }

        })
    }

    override fun initData() {
        //取消当前设备与阿里云的连接
        PushServiceFactory.getCloudPushService().turnOffPushChannel(LoginPushCallback())

        // Any of the three launch reasons clears the stored login; plain startLogin does not.
        if (isLogout || isRelogin || isTokenTimeOut) {
            AppManager.getInstance().clearLogin()
        }

        if (isRelogin) {
            showToast("您的账号已在其他设备登录,请重新登录")
        }
        if (isTokenTimeOut) {
            showToast("您的账号信息已失效,请重新登录")
        }
    }



    fun onAlipayClick(v: View) {
        WeChatShare.getInstance().authAlipay(this, OpenAuthTask.Callback { resultCode, memo, result ->
            if (resultCode == 9000) {
                // Only result code 9000 proceeds; the map's auth_code entry is sent to the server
                // and kept for binding.
                val authCode = result["auth_code"].toString()

                loginType = 1
                pendingCode = authCode
                mViewModel.thirdPartyLogin(mContext, authCode, loginType)
            } else {
                showToast("登录失败")
            }
        })
    }

    fun onDeleteClick(v: View) {
        mEtMobile.requestFocus()
        // Clearing fires onTextChanged with empty text, which disables Next and hides this delete
        // button.
        mEtMobile.setText(null)
    }

    fun onNextClick(v: View) {
        mViewModel.fetchUserInfo(mContext, mEtMobile.getTextContent())
    }

    fun onPrivacyAgreementClick(v: View) {
        X5WebActivity.start(mActivity, "隐私政策", ConfigManager.obtain().getPolicyUrl())
    }

    fun onUserAgreementClick(v: View) {
        X5WebActivity.start(mActivity, "用户服务条款", ConfigManager.obtain().getProtocolUrl())
    }

    fun onWxClick(v: View) {
        // The result does not return here; onWxLogin handles the posted StatusCode.
        WeChatShare.getInstance().loginWeChat(loadingDialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object LoginLauncher {

        fun startLogin(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

        fun startLogout(activity: AppCompatActivity) {
            // Skips launching when a LoginActivity already tops a running task, so login screens
            // do not stack.
            if (isLoginActivityOnTop(activity)) {
                return
            }
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("isLogout", true))
        }

        fun startRelogin(activity: AppCompatActivity) {
            if (isLoginActivityOnTop(activity)) {
                return
            }
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("isRelogin", true))
        }

        fun startTokenTimeOut(activity: AppCompatActivity) {
            if (isLoginActivityOnTop(activity)) {
                return
            }
            activity.startActivity(Intent(activity, LoginActivity::class.java).putExtra("isTokenTimeOut", true))
        }

        private fun isLoginActivityOnTop(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Checks up to 1000 tasks and returns true at the first whose top activity is this
            // class; an empty list gives false.
            val taskList = manager.getRunningTasks(1000)
            taskList.forEach { info ->
                if (info.topActivity.className == LoginActivity::class.java.name) {
                    return true
                }
            }
            return false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxLogin(event: StatusCode) {
        // Status 0 carries the WeChat code and starts login with loginType 2; 1, 2 and 3 only show
        // a toast, and other values are ignored.
        when(event.status) {
            0 -> {
                loginType = 2
                pendingCode = event.code
                mViewModel.thirdPartyLogin(mContext, event.code, loginType)
            }
            3 -> {
                showToast("登录失败")
            }
            2 -> {
                showToast("登录拒绝")
            }
            1 -> {
                showToast("登录取消")
            }
        }
    }

}
