/*
 * Completes sign-up for a mobile number and code supplied by the caller: the user enters a name
 * and a password, and submitting asks LoginViewModel to register. Text watchers on both fields
 * keep the delete icons, the visibility toggle and the submit button in step with the input. Three
 * LiveData observers chain the flow: a register result leads to password login, or to binding
 * first when a third-party code was passed; a bind result leads to password login; and a user-info
 * result stores the session, then opens HomeActivity. Each observer resets its LiveData to null
 * after handling it.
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
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.google.gson.Gson
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.storage.Constants
import com.pelbetro.iworks.ui.showToast

class RegisterActivity : BaseActivity() {

    /**
     * Tracks whether the password is shown as plain text; starts false to match a masked field,
     * and onPasswordVisibleClick flips it after switching the input type.
     */
    private var passwordVisible = false

    /**
     * NewInstanceFactory builds the view model through its no-argument constructor; lazy defers
     * creation until initView or a click handler first touches it.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    /**
     * Must be present in the intent: onSubmitClick and the observers dereference it with !!.
     */
    private val mMobile by lazy {
        intent.getStringExtra("mobile")
    }

    private val mCode by lazy {
        intent.getStringExtra("code")
    }

    /**
     * Null or empty means plain registration followed by password login; any other value makes a
     * successful registration bind this third-party account first.
     */
    private val mThirdPartyCode by lazy {
        intent.getStringExtra("third_party_code")
    }

    private val mThirdPartyType by lazy {
        intent.getIntExtra("third_party_type", 0)
    }

    override fun getLayoutId() = R.layout.activity_login_register

    override fun initView() {

        findViewById<EditText>(R.id.mEtName).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // s?.isEmpty() != false is true for both a null and an empty sequence, so the icon
                // hides in either case.
                findViewById<ImageView>(R.id.mIvNameDelete).visibility = when (s?.isEmpty() != false) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }
                val password = findViewById<EditText>(R.id.mEtPassword).getTextContent()
                // Submit is enabled only when the name is non-empty and the password length is 6
                // to 20; a name of "a" with a 5-character password leaves it disabled, and a sixth
                // character enables it.
                findViewById<Button>(R.id.mBtnSubmit).isEnabled = !(s?.isEmpty() != false || password.isNullOrEmpty() || password.length !in 6..20)
            }
        })

        findViewById<EditText>(R.id.mEtPassword).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) = Unit
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<ImageView>(R.id.mIvPasswordDelete).visibility = when (s?.isEmpty() != false) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }
                // Follows the same rule as the delete icon: hidden whenever the password field is
                // empty.
                findViewById<ImageView>(R.id.mIvPasswordVisible).visibility = when (s?.isEmpty() != false) {
                    true -> View.GONE
                    else -> View.VISIBLE
                }
                val name = findViewById<EditText>(R.id.mEtName).getTextContent()
                // Same enabling rule as the name watcher, checked from the password side, so
                // editing either field re-evaluates the button.
                findViewById<Button>(R.id.mBtnSubmit).isEnabled = !(s.isNullOrEmpty() || name.isNullOrEmpty() || s.length !in 6..20)

            }
        })

        // A false result takes no further step; it is only cleared.
        mViewModel.registerSuccess.observe(this, Observer { success ->
            if (success != null) {
                if (success) {
                    when {
                        mThirdPartyCode.isNullOrEmpty() ->
                            mViewModel.loginByPassword(mContext, mMobile!!, findViewById<EditText>(R.id.mEtPassword).getTextContent())

                        else -> mViewModel.bindThirdParty(mContext, mMobile!!, mThirdPartyCode!!, mThirdPartyType)
                    }
                }
                // Resetting to null makes the non-null guard skip this value if the observer
                // receives it again, so registration isn't followed up twice.
                mViewModel.registerSuccess.value = null
            }
        })

        // Only reached through the third-party branch; after a successful bind the user is logged
        // in with the password typed here.
        mViewModel.bindSuccess.observe(this, Observer { success ->
            if (success != null) {
                if (success) {
                    mViewModel.loginByPassword(mContext, mMobile!!, findViewById<EditText>(R.id.mEtPassword).getTextContent())
                }
                mViewModel.bindSuccess.value = null
            }
        })

        // Final step of every successful path: publishes a copy to AppManager, then stores token
        // and account both in AppManager and in preferences, with the user info saved as JSON
        // through Gson.
        mViewModel.userInfo.observe(this, Observer<UserInfoBean> {
            if (it != null) {
                showToast("登录成功")
                AppManager.getInstance().userInfoLiveData.value = it.copy()
                // The returned bean must carry a token; !! throws otherwise.
                AppManager.getInstance().loginToken = it.token!!
                AppManager.getInstance().loginAccount = mMobile
                getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.userInfoKey, Gson().toJson(it))
                getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.loginTokenKey, it.token!!)
                getPreferenceHelper(mContext).putPreference(mContext, Constants.PreferenceKeys.loginAccountKey, mMobile)
                mViewModel.userInfo.value = null
                HomeActivity.start(mActivity)
                // Closes this activity and those below it in the task, so Back from the home
                // screen does not return to login or registration.
                finishAffinity()
            }
        })
    }

    override fun initData() = Unit

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onNameDeleteClick(v: View) {
        findViewById<EditText>(R.id.mEtName).requestFocus()
        // Emptying the field fires its watcher, which hides the icons and disables submit.
        findViewById<EditText>(R.id.mEtName).setText(null)
    }

    fun onPasswordDeleteClick(v: View) {
        findViewById<EditText>(R.id.mEtPassword).requestFocus()
        findViewById<EditText>(R.id.mEtPassword).setText(null)
    }

    fun onPasswordVisibleClick(v: View) {
        when (passwordVisible) {
            true -> {
                findViewById<ImageView>(R.id.mIvPasswordVisible).setImageResource(R.drawable.ic_edittext_password_gone)
                // Restores masking by combining the text class with the password variation.
                findViewById<EditText>(R.id.mEtPassword).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }

            else -> {
                findViewById<ImageView>(R.id.mIvPasswordVisible).setImageResource(R.drawable.ic_edittext_password_visible)
                findViewById<EditText>(R.id.mEtPassword).inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
        }

        passwordVisible = !passwordVisible
        // Moves the cursor to the end of the current text so typing continues after the input type
        // changes.
        findViewById<EditText>(R.id.mEtPassword).setSelection(findViewById<EditText>(R.id.mEtPassword).getTextContent().length)
    }

    fun onPrivacyAgreementClick(v: View) {
        X5WebActivity.ShareLauncher.start(mActivity, "隐私政策", ConfigManager.obtain().getPolicyUrl())
    }

    fun onSubmitClick(v: View) {
        // mCode is passed as received and may be null.
        mViewModel.registerAccount(mContext, mMobile!!, mCode, findViewById<EditText>(R.id.mEtName).getTextContent(), findViewById<EditText>(R.id.mEtPassword).getTextContent())
    }

    fun onUserAgreementClick(v: View) {
        X5WebActivity.ShareLauncher.start(mActivity, "用户服务条款", ConfigManager.obtain().getProtocolUrl())
    }

    companion object {

        /**
         * thirdPartyCode defaults to null, which selects plain registration; thirdPartyType 0
         * pairs with that case.
         */
        fun start(activity: AppCompatActivity, mobile: String, code: String, thirdPartyCode: String? = null, thirdPartyType: Int = 0) {
            activity.startActivity(Intent(activity, RegisterActivity::class.java).putExtra("mobile", mobile).putExtra("code", code).putExtra("third_party_code", thirdPartyCode).putExtra("third_party_type", thirdPartyType))
        }

    }
}
