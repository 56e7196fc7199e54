/*
 * Hosts the main screen: a full-width left drawer with the profile menu, and a content area that
 * holds a message list when the user's businessId is 0 or null and a company home page otherwise.
 * initData places these fragments, turns on push and starts the key map, user info, version and
 * device requests, while the observers set in initView react to the save and version results.
 * startWithChangeUser sends a "changeUser" action that onNewIntent uses to swap the content for
 * the new user. Back presses close the drawer or, if pressed twice within two seconds, end the
 * app.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Build
import android.os.Process
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.util.AppActivityStack
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.c.a.FileIndexBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.UpdateDialog
import com.pelbetro.iworks.mvvm.view.fragment.home.CompanyHomeFragment
import com.pelbetro.iworks.mvvm.view.fragment.home.MeFragment
import com.pelbetro.iworks.mvvm.view.fragment.home.MessageFragment
import com.pelbetro.iworks.mvvm.viewmodel.CommonViewModel
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import com.pelbetro.iworks.mvvm.viewmodel.NetworkDiskViewModel
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import com.statusbar.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity() {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside backPressInterval.
     */
    private var lastBackPressTime: Long = 0

    private var updateDialog: UpdateDialog? = null
    /**
     * Set by the UpdateDialog callback and read with !! in onActivityResult, so it needs a value
     * before that result arrives.
     */
    private var apkPath: String? = null
    private var permissionDialog: TextViewDialog? = null

    /**
     * Only the fragment currently placed in mFlContent is stored in one of these two fields, so
     * the refresh calls in initView reach only the fragment on screen.
     */
    private var messageFragment: MessageFragment? = null
    private var companyHomeFragment: CompanyHomeFragment? = null

    /**
     * Each view model is created by NewInstanceFactory on first use and scoped to this activity;
     * onDestroy calls clear() on all four.
     */
    private val userViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }
    private val commonViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(CommonViewModel::class.java) }
    private val loginViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java) }
    private val networkDiskViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NetworkDiskViewModel::class.java) }

    /**
     * Window in milliseconds within which a second back press exits instead of showing the toast
     * again.
     */
    private val backPressInterval = 2 * 1000

    /**
     * versionName of this installed package, sent to the version update check.
     */
    private val appVersion: String by lazy { packageManager.getPackageInfo(packageName, 0).versionName }

    private val meFragment by lazy { MeFragment.newInstance() }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }

        /**
         * The "changeUser" extra is what onNewIntent checks before rebuilding the content
         * fragment.
         */
        fun startWithChangeUser(activity: AppCompatActivity) {
            val intent = Intent(activity, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("action", "changeUser")
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun initView() {
        // On a successful save, a company user (businessId not 0) removes its login device, and a
        // null user or null businessId skips that step. Whichever content fragment is held is then
        // refreshed in every successful case.
        userViewModel.saveResult.observe(this, Observer { success ->
            success?.let {
                if (it) {
                    val userInfo = AppManager.getInstance().userInfoLiveData.value
                    userInfo?.businessId?.let { businessId ->
                        if (0 == businessId) {
                            //个人不解绑设备
                        } else {
                            //单位解绑设备
                            loginViewModel.removeLoginDevice(mContext, userInfo.userId, userInfo.businessId)
                        }
                    }

                    messageFragment?.refreshMessages()
                    companyHomeFragment?.refreshMessages()
                }
            }
        })

        // The dialog appears only when both version and updateInfo are non-empty; the path its
        // callback reports is kept for the install step.
        userViewModel.versionUpdateInfo.observe(this, Observer {
            it?.let { bean ->
                if (!bean.version.isNullOrEmpty() && !bean.updateInfo.isNullOrEmpty()) {
                    UpdateDialog(mContext, bean) { path ->
                        apkPath = path
                    }.show()
                }
            }
        })
    }

    override fun initData() {
        // Lets other code reach this activity through AppManager; onDestroy sets it back to null.
        AppManager.getInstance().homeActivity = this
        PushServiceFactory.getCloudPushService().turnOnPushChannel(PushCallback())
        // The menu is as wide as the screen, and the drawer is locked closed so swipes cannot open
        // it; only showMenu opens it.
        mLayoutMenu.layoutParams = mLayoutMenu.layoutParams.apply { this.width = getScreenWidth(mContext) }
        mLayoutDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // of the change not being restored.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mFlMenuContent, meFragment)
        }.commitAllowingStateLoss()

        // businessId 0 gives MessageFragment, any other value CompanyHomeFragment, and a null
        // businessId falls back to MessageFragment; with no user info, nothing is placed in
        // mFlContent.
        supportFragmentManager.beginTransaction().apply {
            AppManager.getInstance().userInfoLiveData.value?.let {
                replace(R.id.mFlContent, it.businessId?.let { businessId -> if (0 == businessId) MessageFragment.newInstance().apply { messageFragment = this } else CompanyHomeFragment.newInstance().apply { companyHomeFragment = this } }
                        ?: MessageFragment.newInstance().apply { messageFragment = this })
            }
        }.commitAllowingStateLoss()

        //判断通知权限
        if (!ShareHelper.areNotificationsEnabled(mContext)) {
            // The left button only dismisses; the right one dismisses and then opens the system
            // notification settings.
            permissionDialog = TextViewDialog(mContext)
            permissionDialog?.configure("开启通知", "请允许开启系统通知来确保消息及时收到", right = "前往开启",
                    rightTextColor = getColor(mContext, R.color.color_blue),
                    leftListener = View.OnClickListener {
                        permissionDialog?.dismiss()
                    }, rightListener = View.OnClickListener {
                permissionDialog?.dismiss()
                ShareHelper.openNotificationSettings(mContext)
            })?.show()
        }

        commonViewModel.loadKeyMap(mContext)
        // businessId is passed as null when no user info is loaded.
        userViewModel.updateUserInfo(mContext, AppManager.getInstance().userInfoLiveData.value?.businessId)
        userViewModel.loadVersionUpdate(mContext, appVersion)
        // Passes this device's push deviceId to unbindDevice.
        val pushService = PushServiceFactory.getCloudPushService()
        loginViewModel.unbindDevice(mContext, pushService.deviceId)
    }

    /**
     * The status bar turns white to match the open menu, and the menu scroll is reset before the
     * drawer opens; hideMenu restores the light gray that getStatusBarColorRes uses.
     */
    fun showMenu() {
        StatusBarUtil.setStatusBarColor(mActivity, getColor(this, R.color.white))
        meFragment?.resetScrollPosition()
        mLayoutDrawer.openDrawer(Gravity.LEFT, true)
    }

    fun hideMenu() {
        StatusBarUtil.setStatusBarColor(mActivity, getColor(this, R.color.color_light_gray))
        mLayoutDrawer.closeDrawer(Gravity.LEFT, true)
    }

    /**
     * Removes the current user's login device and drops the messageFragment reference so later
     * refreshes skip it. If a company home fragment is held, its tabs are reset.
     */
    fun resetContent() {
        AppManager.getInstance().userInfoLiveData.value?.let {
            loginViewModel.removeLoginDevice(mContext, it.userId, it.businessId)
        }
        messageFragment = null
        companyHomeFragment?.resetTabs()
    }

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    /**
     * Only for request 999 on Android O and later: if the app may now install packages, it opens
     * apkPath with the package-archive type and grants the receiver read and write access to the
     * URI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (999 == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext.packageManager.canRequestPackageInstalls()) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.setDataAndType(DirectoryUtil.getFileUri(mContext, apkPath!!), "application/vnd.android.package-archive")
                startActivity(intent)
            }
        }
    }

    /**
     * An open drawer is closed first. Otherwise a press more than 2000 ms after the last recorded
     * one shows a toast and records the time. A press within that window, for example 1500 ms
     * later, reports the process end to analytics, finishes the tracked activities and ends the
     * process.
     */
    override fun onBackPressed() {
        if (mLayoutDrawer.isDrawerOpen(Gravity.LEFT)) {
            hideMenu()
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > backPressInterval) {
                ToastHelper.showToast(mContext, "再按一次返回键,可直接退出程序")
                lastBackPressTime = System.currentTimeMillis()
            } else {
                MobclickAgent.onKillProcess(mContext)
                AppActivityStack.getInstance().exitApp()
                Process.killProcess(Process.myUid())
                Process.killProcess(Process.myPid())
                Process.killProcess(Process.myTid())
                System.exit(0)
            }
        }
    }

    /**
     * Clears the AppManager reference so it does not keep pointing at this destroyed activity,
     * then dismisses the dialogs and clears all four view models.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppManager.getInstance().homeActivity = null
        updateDialog?.dismiss()
        permissionDialog?.dismiss()
        userViewModel.clear()
        commonViewModel.clear()
        loginViewModel.clear()
        networkDiskViewModel.clear()
    }

    /**
     * Runs on the main thread. Only events with index 1 upload event.file under the current user's
     * businessId and id, and an event that arrives with no user info loaded is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFileUpload(event: FileIndexBean) {
        if (1 == event.index) {
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            userInfo?.let {
                networkDiskViewModel.uploadFile(mContext, userInfo.businessId, userInfo.id, event.file)
            }
        }
    }

    /**
     * Closes the menu first. For "changeUser" it removes the current user's login device, then
     * replaces mFlContent using the same businessId rule as initData, nulling whichever fragment
     * field no longer applies.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        hideMenu()
        val action = intent?.getStringExtra("action")
        if ("changeUser" == action) {
            AppManager.getInstance().userInfoLiveData.value?.let {
                loginViewModel.removeLoginDevice(mContext, it.userId, it.businessId)
            }
            supportFragmentManager.beginTransaction().apply {
                AppManager.getInstance().userInfoLiveData.value?.let {
                    replace(R.id.mFlContent, it.businessId?.let { businessId -> if (0 == businessId) MessageFragment.newInstance().apply { companyHomeFragment = null; messageFragment = this } else CompanyHomeFragment.newInstance().apply { messageFragment = null; companyHomeFragment = this } }
                            ?: MessageFragment.newInstance().apply { messageFragment = this; companyHomeFragment = null })
                }
            }.commitAllowingStateLoss()
        }
    }

    /**
     * Passed when the push channel is turned on; neither result is acted on.
     */
    private class PushCallback : CommonCallback {
        override fun onFailed(errorCode: String?, errorMessage: String?) {

        }

        override fun onSuccess(response: String?) {

        }
    }

}
