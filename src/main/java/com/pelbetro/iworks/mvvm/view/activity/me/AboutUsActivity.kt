/*
 * Shows the about screen: the installed version name, the updateInfo text loaded through
 * UserViewModel, links to help, privacy and terms pages, a store rating link and a manual update
 * check. Version text comes from loadVersionInfo in initData and reaches the versionInfo observer
 * registered in initView. Tapping the version calls loadVersionUpdate, whose result either shows a
 * toast or opens an UpdateDialog. That dialog hands back a file path, which is kept in apkPath,
 * saved across recreation, and used to launch the package installer when request code 999 returns.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.UpdateDialog
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_me_about_us.*

/**
 * 关于我们
 */
class AboutUsActivity : BaseActivity() {
    // Kept so onDestroy can dismiss an update dialog that is still showing, so its window does not
    // outlive the activity.
    private var dialog: UpdateDialog? = null
    // Created on first access, in this activity's ViewModelStore, so the same instance is reused
    // across configuration changes.
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[UserViewModel::class.java]
    }
    // File path reported by the update dialog callback; saved and restored with the instance state
    // so the install step after result 999 still has it if the activity was recreated.
    private var apkPath: String? = null
    // Read once from PackageManager for this package; used both for the displayed label and as the
    // version sent with each version request.
    private val versionName by lazy {
        packageManager.getPackageInfo(packageName, 0).versionName

    }

    override fun getLayoutId(): Int = R.layout.activity_me_about_us

    override fun initView() {
        viewModel.versionInfo.observe(this, Observer {
            it?.apply {
                mTvContent.text = this.updateInfo
            }
        })

        // A null value means there is no newer version; a non-null value opens the dialog only
        // when both version and updateInfo are non-empty, and is silently ignored otherwise.
        viewModel.versionUpdateInfo.observe(this, Observer {
            if (it == null) {
                ToastHelper.showToast(this, "已是最新版本")
            } else {
                if (it.version.isNullOrEmpty()) return@Observer
                if (it.updateInfo.isNullOrEmpty()) return@Observer
                // Each qualifying emission creates a new dialog and replaces the reference, so
                // onDestroy dismisses only the latest one.
                dialog = UpdateDialog(mContext, it) { path ->
                    apkPath = path
                }.also { dialog ->
                    dialog.show()
                }
            }
        })
    }

    override fun initData() {
        mTvVersion.text = "当前版本 V" + versionName
        // The result is delivered to the versionInfo observer and fills mTvContent.
        viewModel.loadVersionInfo(mContext, versionName)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            999 -> {
                // canRequestPackageInstalls exists only from API 26, so on older devices this
                // request code does nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (mContext.packageManager.canRequestPackageInstalls()) {
                        //若安装应用的权限被授权了，就执行安装操作。
                        val installIntent = Intent(Intent.ACTION_VIEW)
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The read and write grant flags let the installer open the Uri returned
                        // by DirectoryUtil.getFileUri.
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        // Requires apkPath to have been set by the update dialog callback or
                        // restored from saved state; the !! throws when it is null.
                        installIntent.setDataAndType(DirectoryUtil.getFileUri(mContext, apkPath!!), "application/vnd.android.package-archive")
                        startActivity(installIntent)
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("apkPath", apkPath)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        apkPath = savedInstanceState.getString("apkPath")
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        viewModel.clear()
    }

    fun onFeedbackClick(v: View) {
        X5WebActivity.start(
            mActivity,
            "帮助中心",
            ConfigManager.obtain().getSupportUrl(), true
        )
    }

    fun onPrivacyAgreementClick(v: View) {
        X5WebActivity.start(
            mActivity,
            "隐私政策",
            ConfigManager.obtain().getPolicyUrl()
        )
    }

    // Opens this app's page in whatever app handles market: URIs; when none is installed,
    // startActivity throws and the catch shows a toast instead.
    fun onScoreClick(v: View) {
        try {
            val uri = Uri.parse("market://details?id=" + getPackageName())
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            ToastHelper.showToast(this, "未找到应用商店")
        }
    }

    fun onUserAgreementClick(v: View) {
        X5WebActivity.start(
            mActivity,
            "用户服务条款",
            ConfigManager.obtain().getProtocolUrl()
        )
    }

    fun onVersionClick(v: View) {
        viewModel.loadVersionUpdate(mContext, versionName)
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, AboutUsActivity::class.java))
        }
    }
}
