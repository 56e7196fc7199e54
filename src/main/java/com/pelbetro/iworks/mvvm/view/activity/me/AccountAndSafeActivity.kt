/*
 * Shows the logged-in account from AppManager and routes to password change, other login methods
 * and a mobile number change flow. Tapping the number opens an IconTextViewDialog, and its right
 * action starts ChangeMobileOldPasswordActivity with request code 0. A RESULT_OK for that code
 * makes onActivityResult reread loginAccount, so the new number is displayed.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.IconTextViewDialog
import kotlinx.android.synthetic.main.activity_me_accout_and_safe.*

/**
 * 账户与安全
 */
class AccountAndSafeActivity : BaseActivity() {
    // Held so that onDestroy and the dialog's own button listeners can dismiss it.
    private var dialog: IconTextViewDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_me_accout_and_safe

    override fun initView() {}

    override fun initData() {
        mTvMobile.text = AppManager.getInstance().loginAccount
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 0 matches the mobile-change launch in onMobileClick; other codes and
            // non-OK results leave the shown number unchanged.
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mTvMobile.text = AppManager.getInstance().loginAccount
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onChangePasswordClick(v: View) {
        ChangePasswordActivity.start(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
    }

    fun onMobileClick(v: View) {
        // The left listener only closes the dialog; the right one closes it and then starts the
        // mobile change with request code 0.
        dialog = IconTextViewDialog(mContext)
            .setData(R.drawable.ic_mobile,
                AppManager.getInstance().loginAccount,
                "更换手机号后,登录手机号和企业通讯录号码均改变",
                leftText = "更换",
                leftListener = View.OnClickListener { dialog?.dismiss() },
                rightListener = View.OnClickListener {
                    dialog?.dismiss()

                    ChangeMobileOldPasswordActivity.start(mActivity, 0)
                })
        dialog?.show()
    }

    fun onOtherClick(v: View) {
        OtherLoginActivity.start(mActivity)
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, AccountAndSafeActivity::class.java))
        }
    }
}
