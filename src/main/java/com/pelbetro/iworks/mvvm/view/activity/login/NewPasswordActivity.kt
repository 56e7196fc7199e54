/*
 * Lets the user set a new password for a mobile number whose code was already checked, with the
 * mobile and code passed in as intent extras by start. Two text watchers hide or show each field's
 * clear and reveal icons. They also recompute the submit button on every edit, so it is enabled
 * only when both fields hold 6 to 20 characters. Submitting hands both entries to
 * LoginViewModel.updatePassword. When its updateSuccess turns true, a toast is shown and
 * PasswordActivity opens with the same mobile.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.ui.showToast
import kotlinx.android.synthetic.main.activity_login_new_password.*

/**
 * [描述] 输入新密码
 */
class NewPasswordActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The extra keys "mobile" and "code" must match the keys read by mMobile and mCode.
         */
        fun start(activity: AppCompatActivity, mobile: String, code: String) {
            activity.startActivity(
                Intent(activity, NewPasswordActivity::class.java)
                    .putExtra("mobile", mobile)
                    .putExtra("code", code)
            )
        }
    }

    // NewInstanceFactory builds LoginViewModel through its no-argument constructor. The lazy
    // delegate defers this until initView first touches it.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    // Read once on first use; null when the extra is absent.
    private val mMobile by lazy {
        intent.getStringExtra("mobile")
    }

    private val mCode by lazy {
        intent.getStringExtra("code")
    }

    // Tracks whether the first field shows plain text; onVisibleClick flips it.
    private var passwordVisible = false

    private var rePasswordVisible = false

    override fun getLayoutId(): Int {
        return R.layout.activity_login_new_password
    }

    override fun initView() {
        mViewModel.run {
            updateSuccess.observe(this@NewPasswordActivity, Observer {
                // Null is the reset value written below, so it is skipped rather than handled as a
                // failure.
                it ?: return@Observer
                if (it) {
                    showToast("修改成功,请登录")
                    //修改成功，直接跳转到登录页
                    PasswordActivity.start(mActivity, mMobile)
                }
                // Resetting after handling stops LiveData from redelivering the same result to a
                // later observer, for example after a configuration change.
                mViewModel.updateSuccess.value = null
            })
        }

        mEtPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The icons only make sense when there is text to clear or reveal.
                mIvDelete.visibility = if (sequence.isNullOrEmpty()) View.GONE else View.VISIBLE
                mIvVisible.visibility = if (sequence.isNullOrEmpty()) View.GONE else View.VISIBLE

                val reTemp = mEtRePassword.getTextContent()
                // The other field is checked too, because this watcher fires only for the first
                // field. For example, a length of 8 here with a confirmation of 5 keeps the button
                // disabled.
                mBtnSubmit.isEnabled = when {
                    sequence.isNullOrEmpty() -> false
                    // The range is inclusive, so lengths 5 and 21 disable the button while 6 and
                    // 20 enable it.
                    sequence?.length !in 6..20 -> false
                    reTemp.isNullOrEmpty() -> false
                    reTemp?.length !in 6..20 -> false
                    else -> true
                }
            }
        })

        mEtRePassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                mIvReDelete.visibility = if (sequence.isNullOrEmpty()) View.GONE else View.VISIBLE
                mIvReVisible.visibility = if (sequence.isNullOrEmpty()) View.GONE else View.VISIBLE

                val temp = mEtPassword.getTextContent()
                // This mirrors the first watcher so the button state holds whichever field is
                // edited last.
                mBtnSubmit.isEnabled = when {
                    sequence.isNullOrEmpty() -> false
                    sequence?.length !in 6..20 -> false
                    temp.isNullOrEmpty() -> false
                    temp?.length !in 6..20 -> false
                    else -> true
                }
            }
        })
    }

    override fun initData() {
    }

    /**
     * 点击返回按钮事件
     */
    fun onBackClick(v: View) {
        finish()
    }

    /**
     * 点击显示密码事件
     */
    fun onVisibleClick(v: View) {
        // If the text is shown, revert to the masked password type and the hidden icon; otherwise
        // reveal it.
        if (passwordVisible) {
            mIvVisible.setImageResource(R.drawable.ic_edittext_password_gone)
            mEtPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            mIvVisible.setImageResource(R.drawable.ic_edittext_password_visible)
            mEtPassword.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        passwordVisible = !passwordVisible
        // Changing inputType can move the cursor, so it is put back at the end of the text.
        mEtPassword.setSelection(mEtPassword.getTextContent().length)
    }

    fun onDeleteClick(v: View) {
        mEtPassword.requestFocus()
        // Clearing fires onTextChanged, which hides both icons and disables submit.
        mEtPassword.setText(null)
    }

    /**
     * 点击显示密码事件
     */
    fun onReVisibleClick(v: View) {
        // Same toggle as onVisibleClick, applied to the confirmation field with its own flag.
        if (rePasswordVisible) {
            mIvReVisible.setImageResource(R.drawable.ic_edittext_password_gone)
            mEtRePassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            mIvReVisible.setImageResource(R.drawable.ic_edittext_password_visible)
            mEtRePassword.inputType =
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        rePasswordVisible = !rePasswordVisible
        mEtRePassword.setSelection(mEtRePassword.getTextContent().length)
    }

    fun onReDeleteClick(v: View) {
        mEtRePassword.requestFocus()
        mEtRePassword.setText(null)
    }

    /**
     * 点击提交事件
     */
    fun onSubmitClick(v: View) {
        // The two entries are not compared here. Both go to the view model as str2 and str3, and
        // the result comes back through updateSuccess.
        mViewModel.updatePassword(
            mContext,
            mMobile!!,
            busType = 1,
            telCode = mCode,
            str2 = mEtPassword.getTextContent(),
            str3 = mEtRePassword.getTextContent()
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's state when the screen is destroyed.
        mViewModel.clear()
    }
}
