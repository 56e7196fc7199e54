/*
 * Holds the app-wide login session and third-party SDK handles behind a lazily created singleton.
 * The session is the login token, the login account and LiveData for the user's info and
 * verification status. init() turns logging off, starts Umeng analytics with the package channel,
 * and restores the token, account and user info from preferences. clearLogin() resets the same
 * in-memory state to empty and deletes the stored keys, plus two session keys that init() never
 * reads.
 */
package com.pelbetro.iworks.manager

import android.arch.lifecycle.MutableLiveData
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.util.LogUtil
import com.google.gson.Gson
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.bean.user.UserStatusBean
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.storage.PreferenceKeys
import com.meituan.android.walle.WalleChannelReader
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class AppManager private constructor() : com.alnonor.frame.manager.AppManager() {
    companion object {
        @Volatile
        private var instance: AppManager? = null

        /**
         * Synchronized, so concurrent first calls build a single instance; later calls return the
         * one stored in instance.
         */
        @Synchronized
        fun getInstance() = instance.let {
            instance = it ?: AppManager()
            instance!!
        }
    }

    /**
     * homeActivity
     */
    var homeActivity: HomeActivity? = null

    /**
     * 登录token
     */
    var loginToken: String = ""

    /**
     * 登录账户
     */
    var loginAccount = ""

    /**
     * 用户信息
     */
    val userInfoLiveData = MutableLiveData<UserInfoBean>()

    /**
     * 用户认证状态
     */
    val userStatusLiveData = MutableLiveData<UserStatusBean>()

    /**
     * Nullable read-only map type, but it starts as an empty map rather than null.
     */
    var keyMaps: Map<String, List<KeyMapBean>>? = mutableMapOf()

    /**
     * 微信api
     */
    val mWxApi: IWXAPI by lazy {
        // Created on first access to mWxApi; the last argument enables the WeChat SDK's signature
        // check.
        WXAPIFactory.createWXAPI(applicationContext, "YOUR_WECHAT_APP_ID", true)
    }

    fun init() {
        // 设置日志开关
        LogUtil.setEnabled(false)

        /** umeng start */
        val channel = WalleChannelReader.getChannel(applicationContext) ?: "official"
        // The channel is read from the installed package, falling back to "official" when none is
        // written there.
        UMConfigure.init(applicationContext, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE, null)
        /** 设置页面收集模式 */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO)
        /** umeng end */

        // 登录token
        val token = DimensionUtils.getPreferenceHelper(applicationContext)
                ?.getPreference<String>(applicationContext, PreferenceKeys.loginTokenKey)
        // Assigned only when the stored value is non-empty, so a missing or blank preference
        // leaves the default "".
        if (!token.isNullOrEmpty()) loginToken = token
        // 登录账户
        val account = DimensionUtils.getPreferenceHelper(applicationContext)
                ?.getPreference<String>(applicationContext, PreferenceKeys.loginAccountKey)
        if (!account.isNullOrEmpty()) loginAccount = account

        // 用户信息
        val userInfo = DimensionUtils.getPreferenceHelper(applicationContext)
                ?.getPreference<String>(applicationContext, PreferenceKeys.userInfoKey)
        // User info is stored as JSON; Gson throws if the stored text is malformed, which would
        // abort init().
        if (!userInfo.isNullOrEmpty()) {
            // Setting LiveData.value directly must happen on the main thread, so init() must run
            // there.
            userInfoLiveData.value = Gson()
                    .run {
                        fromJson<UserInfoBean>(userInfo, UserInfoBean::class.java)
                    }
        }
    }

    /**
     * 退出时初始化信息
     */
    fun clearLogin() {
        loginToken = ""
        loginAccount = ""
        // Observers receive null, so UI bound to these must handle a logged-out state.
        userInfoLiveData.value = null
        userStatusLiveData.value = null
        DimensionUtils.getPreferenceHelper(applicationContext)
                ?.removePreference(applicationContext, PreferenceKeys.loginTokenKey)
        DimensionUtils.getPreferenceHelper(applicationContext)
                ?.removePreference(applicationContext, PreferenceKeys.loginAccountKey)
        DimensionUtils.getPreferenceHelper(applicationContext)
                ?.removePreference(applicationContext, PreferenceKeys.userInfoKey)
        DimensionUtils.getPreferenceHelper(applicationContext)
                ?.removePreference(applicationContext, PreferenceKeys.sessionKey)
        DimensionUtils.getPreferenceHelper(applicationContext)
                ?.removePreference(applicationContext, PreferenceKeys.sessionExtraKey)
    }
}
