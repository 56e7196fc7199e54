/*
 * Settings menu that opens the about and account screens and confirms logout in a dialog.
 * Confirming calls LoginViewModel.logout. When logoutSuccess becomes non-null, the observer resets
 * it, starts the login screen in logout mode and finishes the task's activities. The dialog is
 * kept in a field so onDestroy can dismiss it before clearing the view model.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.d.ToastHelper

class SettingActivity : BaseActivity() {
    companion object {
        fun start(activity: AppCompatActivity) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_setting

    override fun initView() {
        mViewModel.logoutSuccess.observe(this, Observer {
            it?.let {
                ToastHelper.showToast(this@SettingActivity, "")
                // Reset to null so one success is not handled twice if the LiveData redelivers its
                // value to an observer.
                mViewModel.logoutSuccess.value = null
                LoginActivity.startLogout(mActivity)
                // Closes this activity and those below it with the same affinity, so Back cannot
                // return to signed-in screens.
                finishAffinity()
            }
        })
    }

    override fun initData() {

    }

    fun onAboutUsClick(v: View) {
        AboutUsActivity.start(mActivity)
    }

    fun onAccountAndSafeClick(v: View) {
        AccountAndSafeActivity.start(mActivity)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onGeneralSettingClick(v: View) {

    }

    fun onLogoutClick(v: View) {
        logoutDialog = TextViewDialog(mContext).configure("确定要退出登录吗?", null, View.GONE,
                right = "", left = "",
                leftListener = View.OnClickListener {
                    logoutDialog?.dismiss()
                },
                rightListener = View.OnClickListener {
                    // The dialog is dismissed before logout starts, so it is gone before the
                    // observer finishes the activities.
                    logoutDialog?.dismiss()
                    mViewModel.logout(mContext)
                })
        logoutDialog?.show()
    }

    fun onNotificationClick(v: View) {

    }

    fun onPrivacySettingClick(v: View) {
    }

    /**
     * Each logout tap replaces this dialog, so onDestroy dismisses only the most recent one.
     */
    private var logoutDialog: TextViewDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        logoutDialog?.dismiss()
        mViewModel.clear()
    }
}
