/*
 * Takes a phone number to bind to a third-party login and passes it on to BindMobileCodeActivity,
 * together with the code and type. start writes those two values as extras, and this activity
 * reads them lazily. A text watcher turns the next button on only at exactly 11 characters, and
 * the delete icon shows whenever there is text.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_login_bind_mobile.*

class BindMobileActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, thirdPartyCode: String, thirdPartyType: Int) {
            activity.startActivity(
                Intent(activity, BindMobileActivity::class.java)
                    .putExtra("third_party_code", thirdPartyCode)
                    .putExtra("third_party_type", thirdPartyType)
            )
        }
    }

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }
    // This is null if the activity was started without the extra.
    private val mThirdPartyCode by lazy { intent.getStringExtra("third_party_code") }
    private val mThirdPartyType by lazy { intent.getIntExtra("third_party_type", 0) }

    override fun getLayoutId() = R.layout.activity_login_bind_mobile

    override fun initView() {
        mEtMobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked: 10 or 12 characters keep the button off, and the
                // characters are not checked.
                mBtnNext.isEnabled = sequence != null && sequence.isNotEmpty() && sequence.length == 11
                mIvDelete.visibility = if (sequence != null && sequence.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
    }

    override fun initData() {

    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onDeleteClick(v: View) {
        // Focus is taken before clearing so typing can resume at once. Clearing fires the watcher,
        // which turns the button off and hides the icon.
        mEtMobile.requestFocus()
        mEtMobile.text = null
    }

    fun onNextClick(v: View) {
        // The entered text goes on as typed, with the third-party values from the starting intent.
        BindMobileCodeActivity.start(mActivity, mEtMobile.getTextContent(), mThirdPartyCode, mThirdPartyType)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
