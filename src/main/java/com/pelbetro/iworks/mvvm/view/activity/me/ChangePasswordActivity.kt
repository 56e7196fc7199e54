/*
 * Sends an SMS code of type 3 to the login account as soon as the screen loads. The code is
 * verified with the same type once mLayoutCode reports completion. A successful send starts a
 * countdown that blocks resending for 60 seconds. A successful verification opens
 * ChangePasswordNewPasswordActivity with the entered code. When that screen returns RESULT_OK,
 * this one passes RESULT_OK on and closes. View-model results are reset to null after each use so
 * they act once.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_me_change_password.*
import java.util.Timer
import java.util.TimerTask

/**
 * 修改密码 验证码: an SMS code is sent to the login account; once it is verified the new password is
 * entered on ChangePasswordNewPasswordActivity, which resets it with that code (change type 1, the
 * same reset as the forgotten-password flow, so the code is of the same type 3).
 */
class ChangePasswordActivity : BaseActivity() {

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }
    private val mMobile by lazy { AppManager.getInstance().loginAccount }
    /**
     * Request code for the new-password screen, checked again in onActivityResult.
     */
    private val newPasswordRequestCode = 0
    /**
     * At most one timer runs: startTimer cancels the previous one before creating the next, and
     * onDestroy cancels the last.
     */
    private var mTimer: Timer? = null
    // Seconds left before a new code may be requested; 60 means no countdown is running
    private var countdown: Int = 60

    override fun getLayoutId(): Int = R.layout.activity_me_change_password

    override fun initView() {
        mViewModel.sendCodeSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    ToastHelper.showToast(mContext, "验证码已发送")
                    startTimer()
                }
                mViewModel.sendCodeSuccess.value = null
            }
        })
        mViewModel.codeVerifySuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    ChangePasswordNewPasswordActivity.start(mActivity, mLayoutCode.getContent(), newPasswordRequestCode)
                }
                mViewModel.codeVerifySuccess.value = null
            }
        })
        // Called when the code input is complete. The code must be verified with the same type 3
        // that was used to send it.
        mLayoutCode.setOnFinishListener { code ->
            mViewModel.verifyCode(mContext, mMobile, code, 3)
        }
    }

    override fun initData() {
        mTvTips.text = "验证码将发送至 $mMobile"
        mViewModel.sendVerificationCode(mContext, mMobile, 3)
    }

    private fun startTimer() {
        mTimer?.cancel()
        mTimer = Timer()
        // Ticks on a background thread every 1000 ms after a 1000 ms delay, and posts the UI
        // change to the main thread. From 60, the first tick shows "59秒后可重新发送". The 60th tick
        // reaches 0, cancels the timer, restores 60, and shows the blue 重新发送 label.
        mTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mActivity.runOnUiThread {
                    countdown--
                    if (countdown == 0) {
                        mTimer?.cancel()
                        countdown = 60
                        mTvReSend.text = "重新发送"
                        mTvReSend.setTextColor(getColor(mContext, R.color.color_blue))
                    } else {
                        mTvReSend.text = "${countdown}秒后可重新发送"
                        mTvReSend.setTextColor(getColor(mContext, R.color.color_text_4))
                    }
                }
            }
        }, 1000, 1000)
    }

    fun onReSendClick(v: View) {
        // A count of 60 means no countdown is running, so resend works only before the first send
        // or after the countdown ends. Clicks while the count is between 59 and 1 are ignored.
        if (countdown == 60) {
            mViewModel.sendVerificationCode(mContext, mMobile, 3)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The password has been changed on the next screen, so this step is done too.
        if (requestCode == newPasswordRequestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer thread, so no tick touches the views after the screen is destroyed.
        mTimer?.cancel()
        mViewModel.clear()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }
    }
}
