/*
 * Base screen for the app's activities. On creation it tints the status bar from a colour resource
 * and picks light or dark status bar icons from that colour's brightness. It locks portrait unless
 * a subclass allows landscape, paints the navigation bar white, and registers with the default
 * EventBus and a broadcast receiver. onDestroy undoes both registrations and dismisses the lazily
 * created loading dialog. onResume and onPause report to Umeng analytics, and subclasses customise
 * the rest through getStatusBarColorRes, isLandscapeAllowed and onBeforeStatusBarSetup.
 */
package com.pelbetro.iworks.mvvm.view.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v7.app.AppCompatDelegate
import android.support.v7.app.SkinAppCompatDelegateImpl
import android.view.WindowManager
import com.statusbar.util.StatusBarUtil
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.model.Marker
import com.pelbetro.iworks.mvvm.view.dialog.LoadingDialog
import com.pelbetro.iworks.storage.ActionNameHolder
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : com.alnonor.frame.mvvm.view.activity.BaseActivity() {

    /**
     * Uses the standard 0.299/0.587/0.114 luma weights: white (255,255,255) gives 1 - 1 = 0, below
     * 0.5, so it counts as light; black gives 1, so dark; a grey of 128 gives about 0.498, still
     * light.
     */
    private fun isLightColor(@ColorRes color: Int): Boolean {
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5
    }

    private val loadingDialogDelegate = lazy { LoadingDialog(mContext) }

    private val statusBarReceiverDelegate = lazy { StatusBarChangeReceiver(this) }
    private val mStatusBarChangeReceiver: StatusBarChangeReceiver by statusBarReceiverDelegate

    /**
     * An override that returns 0 skips all status bar tinting in onCreate, including the
     * onBeforeStatusBarSetup call.
     */
    open fun getStatusBarColorRes(): Int {
        return R.color.statusbar_color
    }

    open fun isLandscapeAllowed(): Boolean {
        return false
    }

    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * 状态栏颜色设置完成后回调
     */
    open fun onBeforeStatusBarSetup() {

    }

    /**
     * Each live subclass instance stays registered on the default bus from onCreate to onDestroy,
     * so posting one Marker finishes all of them on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClose(close: Marker) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getStatusBarColorRes() != 0) {
            val statusColor = DimensionUtils.getColor(this, getStatusBarColorRes())
            StatusBarUtil.setColor(mActivity, statusColor)
            if (isLightColor(statusColor)) {
                StatusBarUtil.setLightMode(mActivity)
            } else {
                StatusBarUtil.setDarkMode(mActivity)
            }
            onBeforeStatusBarSetup()
        }
        if (!isLandscapeAllowed()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The flag is needed for the window to draw the navigation bar colour that is set next.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = Color.WHITE

        EventBus.getDefault().register(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionNameHolder.INSTANCE.getActionName())
        registerReceiver(mStatusBarChangeReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.dismiss()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mStatusBarChangeReceiver)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    protected val loadingDialog: LoadingDialog by loadingDialogDelegate

    class StatusBarChangeReceiver(private val activity: BaseActivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

        }
    }
}
