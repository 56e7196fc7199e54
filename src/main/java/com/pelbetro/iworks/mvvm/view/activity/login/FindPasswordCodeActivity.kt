/*
 * Runs the verification-code step for a mobile number passed in as the "mobile" extra. On load it
 * requests a code, and each successful send starts a per-second countdown that blocks resending.
 * When code entry finishes, the code is verified and the user info is fetched. A mobile check
 * result then opens one of two follow-up screens. Observers act on each view model value and reset
 * it to null, and mTimer must be assigned in initData before startTimer or onDestroy touch it.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_login_find_password_code.*
import java.util.Timer
import java.util.TimerTask

class FindPasswordCodeActivity : BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity, mobile: String) {
            activity.startActivity(Intent(activity, FindPasswordCodeActivity::class.java)
                    .putExtra("mobile", mobile))
        }
    }

    private val mViewModel: LoginViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    private val mMobile: String? by lazy { intent.getStringExtra("mobile") }
    private lateinit var mTimer: Timer
    // Seconds left before a new code may be requested; 60 means no countdown is running
    private var countdown: Int = 60

    /**
     * A cancelled Timer cannot be rescheduled, so a new one replaces it, ticking every second
     * after a one-second delay. Example: from 60, the label shows 59 after one second, and on the
     * 60th tick countdown hits 0, which stops the timer, clears the label and restores 60.
     */
    private fun startTimer() {
        mTimer.cancel()
        mTimer = Timer()
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Ticks arrive on the timer thread, so countdown and the label are changed only on
                // the UI thread.
                mActivity.runOnUiThread {
                    countdown--
                    if (countdown == 0) {
                        mTimer.cancel()
                        countdown = 60
                        mTvReSend?.text = ""
                        mTvReSend?.setTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))
                    } else {
                        mTvReSend?.text = "${countdown}秒后可重新发送"
                        mTvReSend?.setTextColor(DimensionUtils.getColor(mContext, R.color.color_text_4))
                    }
                }
            }
        }, 1000, 1000)
    }

    override fun getLayoutId(): Int = R.layout.activity_login_find_password_code

    override fun initView() {
        mViewModel.sendCodeSuccess.observe(this, Observer {
            if (it != null) {
                // Only a true result shows the toast and starts the countdown; false is just
                // cleared.
                if (it) {
                    ToastHelper.showToast(this, "")
                    startTimer()
                }
                // Setting null means a later delivery of the same value is ignored, so each result
                // is handled once.
                mViewModel.sendCodeSuccess.value = null
            }
        })

        mViewModel.codeVerifySuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    mViewModel.fetchUserInfo(mContext, mMobile!!)
                }
                mViewModel.codeVerifySuccess.value = null
            }
        })

        mViewModel.mobileCheckResult.observe(this, Observer {
            if (it != null) {
                // Nonzero opens NewPasswordActivity and zero opens RegisterActivity, each with the
                // mobile and the entered code.
                if (it != 0) {
                    NewPasswordActivity.start(mActivity, mMobile!!, mLayoutCode.getContent())
                } else {
                    RegisterActivity.start(mActivity, mMobile!!, mLayoutCode.getContent())
                }
                mViewModel.mobileCheckResult.value = null
            }
        })

        mLayoutCode.setOnFinishListener { code ->
            mViewModel.verifyCode(mContext, mMobile!!, code, 3)
        }
    }

    override fun initData() {
        val tips = SpannableStringBuilder("$mMobile 收到的验证码")
        // The span starts at the first occurrence of the mobile, colouring just the number inside
        // the sentence.
        tips.setSpan(ForegroundColorSpan(DimensionUtils.getColor(mContext, R.color.color_text_1)),
                tips.indexOf(mMobile!!),
                tips.indexOf(mMobile!!) + mMobile!!.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTips.text = tips
        mTvReSend.text = ""
        mTvReSend.setTextColor(DimensionUtils.getColor(mContext, R.color.color_blue))
        // Assigned here, unscheduled, so startTimer and onDestroy always have a timer to cancel.
        mTimer = Timer()
        mViewModel.sendVerificationCode(mContext, mMobile!!, 3)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
        // Stops pending ticks from updating views after the activity is destroyed.
        mTimer.cancel()
    }

    fun onReSendClick(v: View) {
        // 60 means no countdown is running, so taps during a countdown are ignored.
        if (countdown == 60) {
            mViewModel.sendVerificationCode(mContext, mMobile!!, 3)
        }
    }
}
