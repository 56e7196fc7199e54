/*
 * Signs a user in with a password for a mobile number passed in by `start`. The user types a
 * password, and the login button is enabled only for lengths 6 to 20. A tap asks `LoginViewModel`
 * to log in, and the answer comes back through two LiveData observers set up in `initView`. On
 * success the user info and token are stored in `AppManager` and in preferences, then
 * `HomeActivity` opens and the login screens close. Failure codes 3 or 4 offer password recovery.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.getTextContent
import com.google.gson.Gson
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.storage.PreferenceKeys
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_login_password.*

class PasswordActivity : BaseActivity() {

    private var errorDialog: TextViewDialog? = null
    private var forgetDialog: TextViewDialog? = null

    // Scoped to this activity, so the observers in `initView` and the login call in `onLoginClick`
    // share one instance.
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }

    // Read lazily from the extra written by `start`; several callers force it non-null with `!!`,
    // so starting this screen without the extra throws there.
    private val mMobile by lazy {
        intent.getStringExtra(ARG_MOBILE_KEY)
    }
    // Starts false, so the first tap in `onVisibleClick` reveals the password.
    private var passwordVisible = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login_password
    }

    override fun initView() {
        // The user info is stored in memory and then persisted as JSON, with the token and account
        // under separate keys. `token!!` throws if the response has no token.
        mViewModel.userInfo.observe(this, Observer<UserInfoBean> { userInfo ->
            if (userInfo != null) {
                ToastHelper.showToast(this, "")
                AppManager.getInstance().userInfoLiveData.value = userInfo.copy()
                AppManager.getInstance().loginToken = userInfo.token!!
                AppManager.getInstance().loginAccount = mMobile
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, PreferenceKeys.userInfoKey, Gson().toJson(userInfo))
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, PreferenceKeys.loginTokenKey, userInfo.token!!)
                DimensionUtils.getPreferenceHelper(this)?.putPreference(mContext, PreferenceKeys.loginAccountKey, mMobile)
                // Resetting the value keeps a re-attached observer, for example after a
                // configuration change, from repeating the login steps.
                mViewModel.userInfo.value = null
                HomeActivity.start(mActivity)
                // Finishes every activity below this one in the task, so Back from home does not
                // return to the login flow.
                finishAffinity()
            }
        })
        // Set to null after handling, as with `userInfo`, so the dialog is not shown again when
        // the observer re-attaches.
        mViewModel.failureCode.observe(this, Observer<Int> {
            if (it != null) {
                // 3 or 4: too many wrong password attempts, offer password recovery
                if (it == 3 || it == 4) {
                    forgetDialog =
                        TextViewDialog(mContext).configure("", "您已经连续3次密码输入错误,是否找回密码?",
                            left = "",
                            right = "",
                            rightTextColor = DimensionUtils.getColor(this, R.color.white),
                            rightBackgroundRes = R.drawable.btn_blue_selector,
                            leftListener = View.OnClickListener {
                                forgetDialog?.dismiss()
                            },
                            rightListener = View.OnClickListener {
                                forgetDialog?.dismiss()
                                FindPasswordCodeActivity.start(mActivity, mMobile!!)
                            })
                    forgetDialog?.show()
                }
                mViewModel.failureCode.value = null
            }
        })
        mEtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                mIvVisible.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Bounds are inclusive: 5 characters keeps the button disabled, 6 or 20 enable it,
                // and 21 disables it.
                mBtnLogin.isEnabled = !s.isNullOrEmpty() && s!!.length in 6..20
            }
        })
    }

    override fun initData() {
        // The span colours the first occurrence of the mobile: an 11-digit number at index k is
        // coloured over [k, k+11).
        val text = "" + mMobile + ""
        val spannableString = SpannableStringBuilder(text)
        spannableString.setSpan(ForegroundColorSpan(DimensionUtils.getColor(mContext, R.color.color_text_1)), text.indexOf(mMobile!!), text.indexOf(mMobile!!) + mMobile!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvTips.text = spannableString
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCodeLoginClick(v: View) {
        CodeActivity.start(mActivity, mMobile)
    }

    fun onDeleteClick(v: View) {
        mEtPassword.requestFocus()
        // Clearing the text runs `onTextChanged`, which hides both icons and disables the login
        // button.
        mEtPassword.setText(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog from outliving its activity window.
        errorDialog?.dismiss()
        forgetDialog?.dismiss()
        mViewModel.clear()
    }

    fun onForgetClick(v: View) {
        FindPasswordCodeActivity.start(mActivity, mMobile!!)
    }

    fun onLoginClick(v: View) {
        // The result is not returned here; it arrives through the `userInfo` or `failureCode`
        // observers.
        mViewModel.loginByPassword(mContext, mMobile!!, mEtPassword.getTextContent())
    }

    fun onVisibleClick(v: View) {
        if (passwordVisible) {
            mIvVisible.setImageResource(R.drawable.ic_edittext_password_gone)
            // Switching the input type may move the cursor, which is why the cursor is put back at
            // the end after either branch.
            mEtPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        } else {
            mIvVisible.setImageResource(R.drawable.ic_edittext_password_visible)
            mEtPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }
        passwordVisible = !passwordVisible
        mEtPassword.setSelection(mEtPassword.getTextContent().length)
    }

    companion object {

        private const val ARG_MOBILE_KEY = "mobile"

        fun start(activity: AppCompatActivity, mobile: String) {
            val intent = Intent(activity, PasswordActivity::class.java)
            // If an instance is already in the task, the activities above it are finished and that
            // instance is reused.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(ARG_MOBILE_KEY, mobile)
            activity.startActivity(intent)
        }

    }
}
