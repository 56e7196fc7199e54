/*
 * Shows the result of a completed real-name verification: the real name and a masked ID number,
 * filled in when UserViewModel's realInfo updates after loadRealInfo runs. A re-verification entry
 * stays visible only while the user's realNum is at most 1. Tapping it opens a password dialog
 * whose confirm button calls LoginViewModel.login with the stored login account. A true
 * passwordLoginSuccess then opens AuthenticationActivity, and this screen closes once that
 * activity returns RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.pelbetro.iworks.d.ToastHelper
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View
import android.widget.TextView
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel

/**
 * 功能：资料认证-认证成功
 */
class AuthenticationSuccessActivity : BaseActivity() {

    /**
     * Each ViewModel is created on first access and scoped to this activity, and onDestroy clears
     * both.
     */
    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[UserViewModel::class.java]
    }
    private val mLoginViewModel: LoginViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        )[LoginViewModel::class.java]
    }

    /**
     * Kept so the dialog listeners and onDestroy can dismiss it; each tap on the re-verification
     * entry replaces it.
     */
    private var dialog: EditTextDialog? = null

    override fun getLayoutId(): Int
        = R.layout.activity_me_authentication_success

    override fun initView() {
        mViewModel.realInfo.observe(this, Observer {
            if (it != null) {
                findViewById<TextView>(R.id.mTvName).text = "真实姓名:${it.realName}"
                var idcard = it.idcard
                // Only 18-character IDs are masked: the first five and last two characters are
                // kept around eleven asterisks, so "110101199001011234" becomes
                // "11010***********34". IDs of other lengths show unmasked, and a null ID shows as
                // the text "null".
                if (idcard != null && idcard.length == 18) {
                    idcard = "${idcard.substring(0, 5)}***********${idcard.substring(16)}"
                }
                findViewById<TextView>(R.id.mTvIdcard).text = "身份证号:$idcard"
            }
        })
        // Null values are ignored, so only an explicit true or false reacts.
        mLoginViewModel.passwordLoginSuccess.observe(this, Observer { success ->
            if (success != null) {
                if (success) {
                    AuthenticationActivity.start(mActivity, 0)
                } else {
                    ToastHelper.showToast(this, "请输入正确的密码")
                }
            }
        })
    }

    override fun initData() {
        // Set up front so a caller that started this screen for a result receives RESULT_OK even
        // if the user simply backs out.
        setResult(Activity.RESULT_OK)
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        // realNum 大于 1 时隐藏重新认证入口
        val realNum = userInfoBean?.realNum ?: 0
        // For example, a realNum of 2 hides the entry, while 0, 1 or missing user info shows it.
        findViewById<View>(R.id.mLayoutReAuthentication).visibility =
            if (realNum > 1) View.GONE else View.VISIBLE
        // 加载实名信息
        mViewModel.loadRealInfo(mContext)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code counts, so a child screen finishing with RESULT_OK closes this one as
        // well.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        mViewModel.clear()
        mLoginViewModel.clear()
    }

    fun onReAuthenticationClick(v: View) {
        dialog = EditTextDialog(mContext)
                .setData(
                    title = "密码校验",
                    hint = "请输入密码",
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    leftListener = View.OnClickListener {
                        dialog?.dismiss()
                    },

                    rightListener = View.OnClickListener {
                        // 校验登录密码
                        if (mLoginViewModel.login(mContext, AppManager.getInstance().loginAccount, dialog?.getContent() ?: "")) {
                            dialog?.dismiss()
                        }
                    }
                )
        dialog?.show()
    }

    companion object {

        /**
         * Use this overload when the caller needs the RESULT_OK set in initData; the overload
         * without a request code delivers no result.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.run {
                startActivityForResult(Intent(this, AuthenticationSuccessActivity::class.java), requestCode)
            }
        }

        fun start(activity: AppCompatActivity) {
            activity.run {
                startActivity(Intent(this, AuthenticationSuccessActivity::class.java))
            }
        }
    }
}
