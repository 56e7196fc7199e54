/*
 * Shows a web page in a WebView with a title, a load progress bar and an optional close button.
 * The companion start method packs url, title and isShowClose into the intent, and lazy properties
 * read them back. initView sets up the WebView, exposes the activity to page scripts as "app", and
 * then loads the URL. If the URL equals the configured support URL, it posts a form built from the
 * current user; any other URL is loaded with a GET. Back navigation walks the WebView history
 * before it finishes the activity, while the close button finishes at once.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alnonor.frame.util.LogUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_web.*
import java.net.URLEncoder

class WebActivity : BaseActivity() {

    companion object WebLauncher {

        fun start(
            activity: AppCompatActivity,
            title: String,
            url: String,
            showClose: Boolean
        ) {
            val intent =
                Intent(
                    activity,
                    WebActivity::class.java
                ).putExtra("url", url).putExtra("title", title).putExtra("isShowClose", showClose)
            activity.startActivity(intent)
        }
    }

    private val mUrl by lazy {
        intent.getStringExtra("url")
    }
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }

    /**
     * Defaults to false when the extra is missing, so the close button stays as the layout defines
     * it.
     */
    private val isShowClose by lazy {
        intent.getBooleanExtra("isShowClose", false)
    }

    private var headers  = mutableMapOf<String, String>()

    /**
     * Shared by the on-screen back button and the system back key, so both step back through page
     * history first.
     */
    private fun goBackOrFinish() {
        if (mWvDisplay.canGoBack())
            mWvDisplay.goBack()
        else
            finish()
    }

    override fun getLayoutId() = R.layout.activity_web

    override fun initData() {
    }

    override fun initView() {
        // The close button is only ever made visible here, never hidden.
        if (isShowClose) {
           mLayoutClose.visibility = View.VISIBLE
        }
        mTvTitle.text = mTitle
        mWvDisplay.settings.apply {
            javaScriptEnabled = true
            // LOAD_NO_CACHE makes each load go to the network instead of the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            // Together with loadWithOverviewMode, pages are laid out on a wide viewport and zoomed
            // out to fit the screen width.
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
        }
        // Only methods marked @JavascriptInterface, here feedback, can be called by page scripts
        // as app.feedback().
        mWvDisplay.addJavascriptInterface(this,"app")
        mWvDisplay.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    mPbProgress.visibility = View.INVISIBLE
                } else {
                    mPbProgress.visibility = View.VISIBLE
                    mPbProgress.progress = newProgress
                }
            }
        }
        mWvDisplay.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is also hidden here, so it disappears even if no progress callback
                // reports 100.
                mPbProgress.visibility = View.INVISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
               return request?.let {
                   // Any URL starting with "http", which includes https, is loaded in this WebView
                   // and reported as handled. Other schemes return false and get the WebView's
                   // default handling, and a null request also returns false.
                   if (it.url.toString().startsWith("http") || it.url.toString()
                           .startsWith("https")
                   ) {
                       view?.loadUrl(request.url.toString())
                       true
                   } else {
                       false
                   }
               } ?: false
            }

        }
        LogUtil.log("WebActivity", mUrl)
        // An exact string match with the support URL selects the form POST path.
        if(mUrl == ConfigManager.obtain().getSupportUrl()) {

            // The form is built only when a user is present in userInfoLiveData.
            val userInfo = AppManager.getInstance().userInfoLiveData.value
            var sb: StringBuffer? = null
            if (userInfo != null) {
                sb = StringBuffer()
                sb.append("nickname=${URLEncoder.encode(userInfo.nickName)}")
                sb.append(
                        "&avatar=${URLEncoder.encode(
                                OssManager.getInstance().getPresignedUrl(
                                        userInfo.avatar
                                )
                        )}"
                )
                // openid is "user_<userId>" when businessId is null or 0, otherwise
                // "company_<id>". For example, businessId 0 and userId 42 give "user_42", while
                // businessId 7 and id 5 give "company_5".
                sb.append(
                        "&openid=${URLEncoder.encode(
                                if (userInfo.businessId == null || userInfo.businessId==0 || userInfo.businessId == null)
                                    "user_${userInfo.userId}"
                                else
                                    "company_${userInfo.id}"
                        )}"
                )
                // businessId and businessName are joined with no separator, so 7 and "Shop" give
                // "7Shop"; a null field appears as "null".
                sb.append(
                        "&customInfo=${URLEncoder.encode(
                                "" +
                                        "${userInfo.businessId}" +
                                        "${userInfo.businessName}"
                        )}"
                )
            }
            // The encoded key=value pairs become the POST body sent to the support URL.
            val postData = sb.toString().toByteArray()
            mWvDisplay.postUrl(mUrl, postData)
        }else{
            mWvDisplay.loadUrl(mUrl)
        }
    }

    /**
     * Runs on the WebView's JavaScript bridge thread. It opens a second WebActivity on the support
     * URL with the close button shown.
     */
    @JavascriptInterface
    fun feedback() {
       start(mActivity,"",ConfigManager.obtain().getSupportUrl() ,true)
    }

    fun onBackClick(v: View) {
        goBackOrFinish()
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    /**
     * Finishes at once, whatever history the WebView holds.
     */
    fun onCloseClick(v: View) {
        finish()
    }
}
