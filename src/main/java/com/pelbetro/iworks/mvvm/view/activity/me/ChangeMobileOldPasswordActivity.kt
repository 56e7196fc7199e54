/*
 * Runs a two-step screen within one layout. The password typed in mEtPassword goes to
 * LoginViewModel.login with the current login account. A true passwordLoginSuccess switches to the
 * mobile step, where the new number, with the user's id and businessId, goes to
 * UserViewModel.changePhone. A true passwordResult closes the screen with RESULT_OK. Both
 * observers reset their LiveData to null after handling a value, so each result is acted on once
 * and is not replayed when the observer attaches again.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_me_change_mobile_old_password.*

/**
 * 更换手机号: the current password is checked first (the same password login as the re-authentication
 * check), then the new number is entered and saved; the caller gets RESULT_OK once the number has
 * changed, and UserViewModel.changePhone has already stored it as the login account.
 */
class ChangeMobileOldPasswordActivity : BaseActivity() {

    // Both view models are built with NewInstanceFactory, which needs a no-argument constructor.
    // lazy delays creation until initView first reads them.
    private val mLoginViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }
    private val mUserViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_me_change_mobile_old_password

    override fun initView() {
        mLoginViewModel.passwordLoginSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    // The password is right: the new-number step replaces the password step.
                    mLayoutPassword.visibility = View.GONE
                    mLayoutMobile.visibility = View.VISIBLE
                } else {
                    ToastHelper.showToast(mContext, "密码错误")
                }
                // Clearing makes the result one-shot. Without it, the retained view model would
                // deliver true again after a rotation, or repeat the 密码错误 toast.
                mLoginViewModel.passwordLoginSuccess.value = null
            }
        })
        mUserViewModel.passwordResult.observe(this, Observer {
            if (it != null) {
                if (it) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // A false result only clears the value: the screen stays open on the mobile step
                // and shows no message.
                mUserViewModel.passwordResult.value = null
            }
        })
    }

    override fun initData() {
        mTvMobile.text = AppManager.getInstance().loginAccount
    }

    fun onNextClick(v: View) {
        mLoginViewModel.login(mContext, AppManager.getInstance().loginAccount, mEtPassword.getTextContent())
    }

    fun onSubmitClick(v: View) {
        val mobile = mEtMobile.getTextContent()
        // Only the length is checked. "13812345678" (11 characters) passes, while a 10-character
        // entry shows the toast and stops.
        if (mobile.length != 11) {
            ToastHelper.showToast(mContext, "请输入正确的手机号")
            return
        }
        // With no user info loaded, the click does nothing and shows nothing.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mUserViewModel.changePhone(mContext, it.id, it.businessId, mobile)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoginViewModel.clear()
        mUserViewModel.clear()
    }

    companion object {
        /**
         * Started for a result, so the caller receives RESULT_OK under requestCode once the number
         * is saved.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChangeMobileOldPasswordActivity::class.java), requestCode)
        }
    }
}
