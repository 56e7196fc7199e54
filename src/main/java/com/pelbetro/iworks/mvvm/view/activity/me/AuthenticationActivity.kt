/*
 * Collects a real name and an ID card number and submits them through
 * UserViewModel.updateRealName. Two text watchers keep the submit button enabled only while both
 * fields are non-empty. When realNameResult emits, the activity sets RESULT_OK and opens
 * AuthenticationSuccessActivity. The result that screen returns is passed on to this activity's
 * caller, and RESULT_OK also closes this screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.alnonor.frame.extend.isEmpty
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_me_authentication.*

/**
 * 实名认证
 */
class AuthenticationActivity : BaseActivity() {
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[UserViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_me_authentication

    override fun initView() {
        // Both watchers run the same check on every edit, so a change to either field re-evaluates
        // both; for example, clearing the ID field disables the button even when a name is
        // present.
        mEtName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mBtnSubmit.isEnabled = mEtName.isEmpty().not() && mEtIdcard.isEmpty().not()
            }
        })
        mEtIdcard.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mBtnSubmit.isEnabled = mEtName.isEmpty().not() && mEtIdcard.isEmpty().not()
            }
        })

        // The emitted value is not inspected, so any emission, including null, is treated as
        // success.
        viewModel.realNameResult.observe(this, Observer {
            setResult(Activity.RESULT_OK)
            // The 0 passed here is not checked in onActivityResult, which handles every request
            // code alike.
            AuthenticationSuccessActivity.start(mActivity, 0)
        })
    }

    override fun initData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the child's result code and data straight to this activity's caller, whatever the
        // request code.
        setResult(resultCode, data)
        // Only RESULT_OK closes the screen; any other result leaves the form open for another
        // attempt.
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    fun onSubmitClick(v: View) {
        // Sends the text as entered; the only check is the non-empty rule that enables the button.
        viewModel.updateRealName(mContext, mEtName.getTextContent(), mEtIdcard.getTextContent())
    }

    companion object {
        /**
         * The caller chooses requestCode and gets RESULT_OK back once verification succeeds.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AuthenticationActivity::class.java), requestCode)
        }
    }
}
