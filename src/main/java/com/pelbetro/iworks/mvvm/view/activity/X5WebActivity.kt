/*
 * Shows a web page in an X5 WebView inside a screen whose title, URL and close-button flag arrive
 * as intent extras. initData shows the close button if asked, configures the WebView, wires
 * progress and link handling, then either POSTs the current user's details to the support URL or
 * GETs any other URL. The companion start builds the intent with the same extra keys the lazy
 * properties read. Back navigation steps through the page history before closing the screen, and
 * page scripts can call feedback through the "app" bridge to open a second screen on the support
 * URL.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import com.alnonor.frame.util.LogUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_x5web.*
import java.io.File
import java.net.URLEncoder

class X5WebActivity : BaseActivity() {

    /**
     * Read on first access from the launching intent; the key must match the one written by start.
     */
    private val mUrl by lazy { intent.getStringExtra("url") }

    private val mTitle by lazy { intent.getStringExtra("title") }

    private val isShowClose by lazy { intent.getBooleanExtra("isShowClose", false) }

    private var headers: MutableMap<String, String> = mutableMapOf()

    override fun getLayoutId(): Int {

        return R.layout.activity_x5web
    }

    override fun initView() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        // The extra defaults to false, so the close button stays in its layout state unless the
        // launcher asks for it.
        if (isShowClose) {
            mLayoutClose.visibility = View.VISIBLE
        }
        window.setFormat(PixelFormat.TRANSLUCENT)
        try {
            // Applied only on API 11 and above; any exception from setFlags is ignored and setup
            // continues.
            if (Build.VERSION.SDK_INT >= 11) {
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
        }

        mTvTitle.text = mTitle
        val webSetting: WebSettings = mWvDisplay.settings
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.setSupportMultipleWindows(false)
        webSetting.setAppCacheEnabled(true)
        webSetting.domStorageEnabled = true
        webSetting.javaScriptEnabled = true
        webSetting.setGeolocationEnabled(true)
        webSetting.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        // getDir returns app-private directories, creating them if needed, used for the app cache,
        // web databases and geolocation data.
        val appCachePath: File = getDir("appcache", Context.MODE_PRIVATE)
        webSetting.setAppCachePath(appCachePath.path)

        val databasePath: File = getDir("databases", Context.MODE_PRIVATE)
        webSetting.databasePath = databasePath.path
        val geolocationDatabasePath: File = getDir("geolocation", Context.MODE_PRIVATE)
        webSetting.setGeolocationDatabasePath(geolocationDatabasePath.path)
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND)

        // Exposes this activity to page scripts as "app"; only the @JavascriptInterface method
        // feedback is callable from there.
        mWvDisplay.addJavascriptInterface(this, "app")
        mWvDisplay.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView?, i: Int) {
                super.onProgressChanged(webView, i)
                // At 100 the bar hides; any other value shows it at that level, e.g. 40 shows the
                // bar at 40.
                if (i == 100) {
                    mPbProgress.visibility = View.INVISIBLE
                } else {
                    mPbProgress.visibility = View.VISIBLE
                    mPbProgress.progress = i
                }
            }
        }
        mWvDisplay.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the bar once the page finishes, whatever progress was last reported.
                mPbProgress.visibility = View.INVISIBLE
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                if (request == null) {
                    // Returning false leaves the load to the WebView itself.
                    return false
                }
                // Non-http(s) schemes return false for default handling; http and https links are
                // loaded explicitly into this same view and true is returned.
                if (!request.url.toString().startsWith("http") && !request.url.toString()
                        .startsWith("https")
                ) {
                    return false
                } else {
                    view?.loadUrl(request.url.toString())
                }
                return true
            }

        }
        LogUtil.log("WebActivity", mUrl)
        // Only the support URL gets a POST body of user fields; every other URL is a plain GET.
        if (mUrl == ConfigManager.obtain().getSupportUrl()) {
            val value = AppManager.getInstance().userInfoLiveData.value
            val postData = value?.let {
                val stringBuffer = StringBuffer()
                stringBuffer.append("nickname=${URLEncoder.encode(it.nickName)}")
                val avatar = when {
                    // A null or empty avatar becomes a fixed default path before encoding.
                    it.avatar.isNullOrEmpty() -> "iworks/app/avatar/default.png"
                    ; else -> it.avatar
                }
                stringBuffer.append("&avatar=${URLEncoder.encode(avatar)}")
                val openid = when {
                    // Null businessId, or one for which equals(0) holds, gives a user openid, e.g.
                    // userId 42 gives "user_42"; otherwise it is "company_" plus the id.
                    it.businessId?.equals(0) == true || it.businessId == null -> "user_${it.userId}"
                    ; else -> "company_${it.id}"
                }
                stringBuffer.append("&openid=${URLEncoder.encode(openid)}")
                // Each value is URL-encoded and joined with "&", giving a form-style body such as
                // nickname=...&avatar=...&openid=...&customInfo=....
                stringBuffer.append("&customInfo=${URLEncoder.encode("企业id:" + it.businessId + "    企业名称:" + it.businessName)}")
                return@let stringBuffer
            }
            // The built text is sent as UTF-8 bytes, Kotlin's default for toByteArray.
            mWvDisplay.postUrl(mUrl, postData.toString().toByteArray())
        } else {
            mWvDisplay.loadUrl(mUrl)
        }
        // Creates the cookie sync manager and flushes cookies after the load has been started.
        CookieSyncManager.createInstance(this)
        CookieSyncManager.getInstance().sync()
    }

    @JavascriptInterface
    fun feedback() {
        ShareLauncher.start(mActivity, "帮助中心", ConfigManager.obtain().getSupportUrl(), true)
    }

    companion object ShareLauncher {
        /**
         * isShowClose defaults to false; the three extra keys are the ones the lazy properties
         * read.
         */
        fun start(
            activity: AppCompatActivity,
            mTitle: String?,
            mUrl: String,
            isShowClose: Boolean = false,
        ) {
            activity.startActivity(
                Intent(
                    activity,
                    X5WebActivity::class.java
                ).putExtra("title", mTitle)
                    .putExtra("url", mUrl)
                    .putExtra("isShowClose", isShowClose)
            )
        }
    }

    /**
     * Shares the same back logic as the system back button.
     */
    fun onBackClick(v: View) {
        goBackOrFinish()
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    /**
     * 返回或退出
     */
    private fun goBackOrFinish() {
        // Steps back through the WebView history while there is any, and closes the screen only
        // when none is left.
        if (mWvDisplay.canGoBack()) {
            mWvDisplay.goBack()
        } else {
            finish()
        }
    }

    /**
     * Closes the screen at once, skipping any remaining page history.
     */
    fun onCloseClick(v: View) {
        finish()
    }
}
