/*
 * Lets the user type and confirm a new password, then submits it with the verification code
 * received through the launching intent. Two text watchers enable the submit button only while
 * both fields hold 6 to 20 characters, and they show or hide each field's clear and visibility
 * icons. Submitting calls LoginViewModel.updatePassword. When updateSuccess turns true, the screen
 * sets RESULT_OK and finishes, so start must be used with startActivityForResult.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.pelbetro.iworks.d.ToastHelper
import android.app.Activity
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
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_me_change_password_new_password.*

/**
 * 修改密码 新密码
 */
class ChangePasswordNewPasswordActivity : BaseActivity() {

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }
    // Read lazily from the extra that start writes, so it is only resolved on first use at submit
    // time.
    private val mCode by lazy { intent.getStringExtra("code") }

    override fun getLayoutId() = R.layout.activity_me_change_password_new_password

    override fun initView() {
        // The value is reset to null after handling so a later re-observe does not act on the same
        // result again. A false result is also cleared but leaves the screen open.
        mViewModel.updateSuccess.observe(this, Observer {
            if (it != null) {
                if (it) {
                    ToastHelper.showToast(this, "")
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                mViewModel.updateSuccess.value = null
            }
        })
        mEtPassword.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Re-checks both fields on every change. For example, "12345" with "abcdef" stays
            // disabled because 5 is outside 6..20. Matching between the two fields is not checked
            // here.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isTextEmpty = s.isNullOrEmpty()
                mIvDelete.visibility = if (isTextEmpty) View.GONE else View.VISIBLE
                mIvVisible.visibility = if (isTextEmpty) View.GONE else View.VISIBLE
                val passwordText = mEtRePassword.getTextContent()
                mBtnSubmit.isEnabled = (!s.isNullOrEmpty() && s.length in 6..20)
                        && (!passwordText.isNullOrEmpty() && passwordText.length in 6..20)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        mEtRePassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Mirrors the first watcher with the fields swapped, so editing either field refreshes
            // the same button state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val isTextEmpty = s.isNullOrEmpty()
                mIvReDelete.visibility = if (isTextEmpty) View.GONE else View.VISIBLE
                mIvReVisible.visibility = if (isTextEmpty) View.GONE else View.VISIBLE
                val passwordText = mEtPassword.getTextContent()
                mBtnSubmit.isEnabled = (!s.isNullOrEmpty() && s.length in 6..20)
                        && (!passwordText.isNullOrEmpty() && passwordText.length in 6..20)
            }
        })
    }

    override fun initData() {}

    // Starts false, so the first click reveals the text.
    private var passwordVisible = false
  
  fun onVisibleClick(view: View) {
    if (passwordVisible) {
      mIvVisible.setImageResource(R.drawable.ic_edittext_password_gone)
      mEtPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    } else {
      mIvVisible.setImageResource(R.drawable.ic_edittext_password_visible)
      mEtPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }
    passwordVisible = !passwordVisible
    // Moves the cursor to the end after the input type changes, so typing continues after the
    // existing text.
    mEtPassword.setSelection(mEtPassword.getTextContent().length)
  }

  private var rePasswordVisible = false
  
  fun onReVisibleClick(view: View) {
    if (rePasswordVisible) {
      mIvReVisible.setImageResource(R.drawable.ic_edittext_password_gone)
      mEtRePassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    } else {
      mIvReVisible.setImageResource(R.drawable.ic_edittext_password_visible)
      mEtRePassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    }
    rePasswordVisible = !rePasswordVisible
    mEtRePassword.setSelection(mEtRePassword.getTextContent().length)
  }

  fun onReDeleteClick(view: View) {
        mEtRePassword.requestFocus()
        // The cast picks the CharSequence overload of setText. Clearing fires onTextChanged, which
        // hides this field's icons and disables submit.
        mEtRePassword.setText(null as String?)
    }

    fun onDeleteClick(view: View) {
        mEtPassword.requestFocus()
        // As with onReDeleteClick, this clears the field and disables submit through the watcher.
        mEtPassword.setText(null as String?)
    }

    fun onSubmitClick(view: View) {
        // Sends the current login account, the intent code and both raw field texts. The outcome
        // arrives later through updateSuccess.
        mViewModel.updatePassword(mContext, AppManager.getInstance().loginAccount, 1, mCode, mEtPassword.getTextContent(), mEtRePassword.getTextContent())
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model's resources when the screen is destroyed.
        mViewModel.clear()
    }

    companion object {

        /**
         * Uses startActivityForResult so the caller receives RESULT_OK after a successful update.
         */
        fun start(activity: AppCompatActivity, code: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChangePasswordNewPasswordActivity::class.java)
                    .putExtra("code", code), requestCode)
        }
    }
}
