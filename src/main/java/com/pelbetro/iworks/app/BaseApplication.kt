/*
 * Starts app-wide services when the process is created: AppManager first, then cloud push
 * registration with an Android O+ notification channel and vendor push channels, an asynchronous
 * X5 web core start, and on API 28+ a reflective write to ActivityThread's hidden-API warning
 * flag. Push and X5 outcomes are only logged, and configuration changes have their night-mode bits
 * extracted.
 */
package com.pelbetro.iworks.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alnonor.frame.app.Application
import com.alnonor.frame.util.LogUtil
import com.pelbetro.iworks.manager.AppManager
import com.tencent.smtt.sdk.QbSdk

class BaseApplication  :  Application(){

    override fun onCreate() {
        super.onCreate()
        // AppManager gets the application first; StoragePaths reads its applicationContext, so
        // this must run before that object is touched.
        AppManager.getInstance().init(this);
        AppManager.getInstance().init();
        // init must precede getCloudPushService; the registration result arrives asynchronously in
        // CloudPushCallback.
        PushServiceFactory.init(this)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.register(this, CloudPushCallback())
        // A fresh 1x1 ARGB_8888 bitmap, which starts fully transparent, serves as the large
        // notification icon.
        pushService.setNotificationLargeIcon(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Channels exist only from API 26; re-creating id "message" on each launch does not add a
        // second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel("message", "消息", importance)
            notificationChannel.description = "消息通知"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // Alternating off/on milliseconds: wait 100, vibrate 200, wait 100.
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 100)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        /**
         * 小米
         * */
        MiPushRegister.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
        /**
         * 华为
         * */
        HuaWeiRegister.register(this)

        val cb = object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5Core: Boolean) {
                var info = if (isX5Core) "initX5Environment success" else "initX5Environment faile"
                LogUtil.log("Application", info)
            }
        }
        // Runs asynchronously; onViewInitFinished only logs whether isX5Core was true.
        QbSdk.initX5Environment(applicationContext, cb)

        /**
         *
         * 规避9.0以上对非SDK接口的检测
         */
        if (Build.VERSION.SDK_INT >= 28) {
            // Invokes the static currentActivityThread with a null receiver and sets its private
            // mHiddenApiWarningShown to true; any reflection failure is swallowed so startup
            // continues.
            try {
                val clazz = Class.forName("android.app.ActivityThread")
                val mCurrentActivityThread =
                    clazz.getDeclaredMethod("currentActivityThread")
                mCurrentActivityThread.isAccessible = true
                val activityThread = mCurrentActivityThread.invoke(null)
                val mHiddenApiWarningShown =
                    clazz.getDeclaredField("mHiddenApiWarningShown")
                mHiddenApiWarningShown.isAccessible = true
                mHiddenApiWarningShown.setBoolean(activityThread, true)
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Nested, not inner, so it holds no reference to the application.
     */
    class CloudPushCallback : CommonCallback {
        override fun onSuccess(response: String) {
            LogUtil.log("Application", "init cloudchannel success")
        }
        override fun onFailed(errorCode: String, errorMessage: String) {
            LogUtil.log("Application","init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The mask keeps only night-mode bits; a null newConfig gives null, matching no branch.
        val currentNightMode = newConfig?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        when (currentNightMode) {
            Configuration.UI_MODE_NIGHT_NO -> {
            }
            Configuration.UI_MODE_NIGHT_YES -> {
            }
            Configuration.UI_MODE_NIGHT_UNDEFINED -> {
            }
        }
    }

}
