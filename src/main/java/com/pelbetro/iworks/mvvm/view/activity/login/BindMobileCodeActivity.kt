/*
 * Second step of linking a third-party login to a mobile number: a code is sent when the screen
 * opens, and finishing the code input starts a chain of LoginViewModel requests. Each LiveData
 * observer starts the next step. A verified code leads to fetchUserInfo. A mobile check result of
 * 0 opens registration, and any other result binds the third-party account. A successful bind logs
 * in with the same code. User info saves the session and opens HomeActivity. The countdown value
 * 60 means the resend label is idle, and it gates onReSendClick.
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
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.google.gson.Gson
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.storage.PreferenceKeys
import kotlinx.android.synthetic.main.activity_login_bind_mobile_code.*
import java.util.Timer
import java.util.TimerTask

/**
 * [描述] 第三方登录绑定手机号: 验证码. A verified mobile that has no account registers (RegisterActivity binds
 * the third-party account before logging in); a registered one is bound to the third-party account and then
 * logged in with the code.
 */
class BindMobileCodeActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, mobile: String, thirdPartyCode: String?, thirdPartyType: Int) {
            activity.startActivity(
                Intent(activity, BindMobileCodeActivity::class.java)
                    .putExtra("mobile", mobile)
                    .putExtra("third_party_code", thirdPartyCode)
                    .putExtra("third_party_type", thirdPartyType)
            )
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }
    private val mMobile: String by lazy { intent.getStringExtra("mobile") ?: "" }
    private val mThirdPartyCode: String by lazy { intent.getStringExtra("third_party_code") ?: "" }
    private val mThirdPartyType by lazy { intent.getIntExtra("third_party_type", 0) }

    /**
     * Replaced on every startTimer call, because a java.util.Timer cannot schedule new tasks once
     * cancel() has been called.
     */
    private var mTimer = Timer()
    // Seconds left before a new code may be requested; 60 means no countdown is running
    private var countdown = 60
    /**
     * The code entered last is kept here because both the registration screen and
     * loginByVerificationCode after a bind reuse it.
     */
    private var verifyCode = ""

    override fun getLayoutId() = R.layout.activity_login_bind_mobile_code

    override fun initView() {
        // Each observer sets its LiveData back to null after handling a value. The null that this
        // delivers is skipped by it?.also, and a stored value cannot be handed again to a later
        // observer and repeat the step.
        mViewModel.sendCodeSuccess.observe(this, Observer {
            it?.also { success ->
                if (success) {
                    ToastHelper.showToast(this, "验证码已发送")
                    startTimer()
                }
                mViewModel.sendCodeSuccess.value = null
            }
        })
        mViewModel.codeVerifySuccess.observe(this, Observer {
            it?.also { success ->
                if (success) mViewModel.fetchUserInfo(mContext, mMobile)
                mViewModel.codeVerifySuccess.value = null
            }
        })
        mViewModel.mobileCheckResult.observe(this, Observer {
            it?.also { type ->
                // 0: the mobile has no account yet
                if (type == 0) RegisterActivity.start(mActivity, mMobile, verifyCode, mThirdPartyCode, mThirdPartyType)
                else mViewModel.bindThirdParty(mContext, mMobile, mThirdPartyCode, mThirdPartyType)
                mViewModel.mobileCheckResult.value = null
            }
        })
        mViewModel.bindSuccess.observe(this, Observer {
            it?.also { success ->
                if (success) mViewModel.loginByVerificationCode(mContext, mMobile, verifyCode)
                mViewModel.bindSuccess.value = null
            }
        })
        // The session is held in AppManager and in preferences before HomeActivity opens.
        // finishAffinity then closes this screen and the login screens beneath it in the task.
        mViewModel.userInfo.observe(this, Observer {
            it?.also { bean ->
                ToastHelper.showToast(this, "登录成功")
                AppManager.getInstance().userInfoLiveData.value = bean.copy()
                AppManager.getInstance().loginToken = bean.token!!
                AppManager.getInstance().loginAccount = mMobile
                getPreferenceHelper(mContext).putPreference(mContext, PreferenceKeys.userInfoKey, Gson().toJson(bean))
                getPreferenceHelper(mContext).putPreference(mContext, PreferenceKeys.loginTokenKey, bean.token!!)
                getPreferenceHelper(mContext).putPreference(mContext, PreferenceKeys.loginAccountKey, mMobile)
                mViewModel.userInfo.value = null
                HomeActivity.start(mActivity)
                finishAffinity()
            }
        })
        mLayoutCode.setOnFinishListener { code ->
            verifyCode = code
            mViewModel.verifyCode(mContext, mMobile, code, 1)
        }
    }

    override fun initData() {
        val text = "$mMobile 收到的验证码"
        val span = SpannableStringBuilder(text)
        // The text starts with the mobile number, so the colour span covers characters 0 to
        // mMobile.length. For example, 11 digits give the span 0..11, and an empty mobile gives an
        // empty span.
        span.setSpan(ForegroundColorSpan(getColor(mContext, R.color.color_text_1)), 0, mMobile.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTips.text = span
        mTvReSend.text = "重新发送"
        mTvReSend.setTextColor(getColor(mContext, R.color.color_blue))
        // The first code is sent on open. The countdown starts only when sendCodeSuccess reports
        // true.
        mViewModel.sendVerificationCode(mContext, mMobile, 1)
    }

    /**
     * Ticks come on the UI thread after 1 s and then every 1 s. From 60, the first tick shows
     * "59秒后可重新发送" and the 59th shows 1. The 60th tick reaches 0, cancels the timer, sets the count
     * back to 60 and restores the blue "重新发送" label.
     */
    private fun startTimer() {
        mTimer.cancel()
        mTimer = Timer()
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mActivity.runOnUiThread {
                    countdown--
                    if (countdown == 0) {
                        mTimer.cancel()
                        countdown = 60
                        mTvReSend?.text = "重新发送"
                        mTvReSend?.setTextColor(getColor(mContext, R.color.color_blue))
                    } else {
                        mTvReSend?.text = "${countdown}秒后可重新发送"
                        mTvReSend?.setTextColor(getColor(mContext, R.color.color_text_4))
                    }
                }
            }
        }, 1000, 1000)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onReSendClick(v: View) {
        // A new code is sent only while countdown holds its idle value of 60.
        if (countdown == 60) mViewModel.sendVerificationCode(mContext, mMobile, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelled so that no tick touches the views after the activity is destroyed.
        mTimer.cancel()
        mViewModel.clear()
    }
}
