/*
 * Runs the SMS-code step of login for the mobile number passed in the intent: initData requests a
 * code, and the code input's finish listener sends the entered code for verification. Results come
 * back through view-model LiveData observers set up in initView. A verified code triggers
 * fetchUserInfo, a mobile check result opens either registration or code login, and received user
 * info is stored before Home opens. Each observer resets its LiveData to null after handling it,
 * so a value is acted on once, and the null is skipped by the `it?.also` guard.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.storage.Constants
import com.pelbetro.iworks.d.ToastHelper
import com.alnonor.frame.extend.DimensionUtils
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_login_code.*
import java.util.Timer
import java.util.TimerTask

class CodeActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, mobile: String) {
            val intent = Intent(activity, CodeActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing CodeActivity in the
            // task; the number travels as the "mobile" extra that the lazy `mobile` field reads.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("mobile", mobile)
            activity.startActivity(intent)
        }
    }

    /**
     * Created in initData and cancelled in onDestroy, so initData must run before onDestroy or the
     * lateinit access throws.
     */
    private lateinit var timer: Timer
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }
    private val mobile by lazy { intent.getStringExtra("mobile") }
    /**
     * 60 means no countdown is running; onReSendClick only resends at exactly 60, so taps during
     * the countdown do nothing.
     */
    private var countdown = 60
    /**
     * Kept so the mobile check branch can log in with the same code; it is still null until the
     * input finishes, and `!!` would then throw.
     */
    private var verifyCode: String? = null

    override fun getLayoutId() = R.layout.activity_login_code

    override fun initView() {
        viewModel.sendCodeSuccess.observe(this, Observer {
            it?.also { bool ->
                if (bool) {
                    ToastHelper.showToast(this, "")
                    scheduleCountdown()
                }
                viewModel.sendCodeSuccess.value = null
            }
        })
        viewModel.codeVerifySuccess.observe(this, Observer {
            it?.also { bool ->
                if (bool) viewModel.fetchUserInfo(mContext, mobile!!)
                viewModel.codeVerifySuccess.value = null
            }
        })
        viewModel.mobileCheckResult.observe(this, Observer {
            it?.also { type ->
                // 0 opens registration, any other value logs in with the entered code
                if (type == 0) RegisterActivity.start(mActivity, mobile!!, mLayoutCode.getContent())
                else viewModel.loginByVerificationCode(mContext, mobile!!, verifyCode!!)
                viewModel.mobileCheckResult.value = null
            }
        })
        viewModel.userInfo.observe(this, Observer {
            it?.also { bean ->
                ToastHelper.showToast(this, "")
                // The view model's bean goes into AppManager as a copy; `token!!` throws if the
                // response has no token.
                AppManager.getInstance().userInfoLiveData.value = bean.copy()
                AppManager.getInstance().loginToken = bean.token!!
                AppManager.getInstance().loginAccount = mobile
                // The user JSON, token and account are persisted so they are available beyond this
                // in-memory AppManager state.
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, Constants.PreferenceKeys.userInfoKey, Gson().toJson(bean))
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, Constants.PreferenceKeys.loginTokenKey, bean.token!!)
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, Constants.PreferenceKeys.loginAccountKey, mobile)
                viewModel.userInfo.value = null
                HomeActivity.start(mActivity)
                // Closes this activity and those below it in the task, so Back from Home does not
                // return to the login screens.
                finishAffinity()
            }
        })
        mLayoutCode.setOnFinishListener { content ->
            verifyCode = content
            viewModel.verifyCode(mContext, mobile!!, content, 1)
        }
    }

    override fun initData() {
        val text = "$mobile 收到的验证码"
        val span = SpannableStringBuilder(text)
        // Colours only the number. For mobile "13800000000", the span covers indices 0 to 11 of
        // the tip text.
        span.setSpan(ForegroundColorSpan(DimensionUtils.getColor(mContext, R.color.color_text_1)), text.indexOf(mobile!!), text.indexOf(mobile!!) + mobile!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTips.text = span
        mTvReSend.text = ""
        mTvReSend.setTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))
        timer = Timer()
        viewModel.sendVerificationCode(mContext, mobile!!, 1)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
        timer.cancel()
    }

    fun onPasswordLoginClick(v: View) {
        PasswordActivity.start(mActivity, mobile)
    }

    fun onReSendClick(v: View) {
        if (countdown == 60) viewModel.sendVerificationCode(mContext, mobile!!, 1)
    }

    // Counts the resend delay down once per second and resets it at zero
    private fun scheduleCountdown() {
        // A cancelled Timer cannot schedule again, so the old one is cancelled and replaced before
        // each countdown.
        timer.cancel()
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Ticks arrive on the timer thread, so the counter and views are updated on the UI
                // thread.
                mActivity.runOnUiThread {
                    countdown -= 1
                    // Starting at 60, the first tick after one second shows 59. After 60 ticks it
                    // reaches 0, stops, and is reset to 60, which re-enables resending.
                    if (countdown == 0) {
                        timer.cancel()
                        countdown = 60
                        mTvReSend?.text = ""
                        mTvReSend?.setTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))
                    } else {
                        mTvReSend?.text = countdown.toString() + "秒后可重新发送"
                        mTvReSend?.setTextColor(DimensionUtils.getColor(mContext, R.color.color_text_4))
                    }
                }
            }
        }, 1000, 1000)
    }
}
