/*
 * Shows one operation-center article, chosen by the id in the launching Intent, as a title, an
 * author/time line, visit counts and HTML body in a WebView, and lets the user share it to WeChat.
 * initData sets up the WebView and, only when a user is logged in, asks the view model for the
 * article detail and calls requestToggle; initView observes articleDetail and renders each value
 * it emits. Sharing only proceeds when toggleResult is true; otherwise a dialog opens
 * ShareSettingActivity, and a RESULT_OK return with request code 0 sets toggleResult to true. The
 * view model is cleared in onDestroy.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.ShareDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper

class ArticleDetailActivity: BaseActivity() {

    companion object {

        /**
         * The id is put under the key "id", which mId reads back with getIntExtra.
         */
        fun start(activity: AppCompatActivity, id: Int?) {
            activity.startActivity(Intent(activity, ArticleDetailActivity::class.java)
                .putExtra("id", id))
        }
    }

    /**
     * Created on first use with NewInstanceFactory, which builds the view model through its
     * no-argument constructor and keeps it for this activity.
     */
    private val mViewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(OperationCenterViewModel::class.java)
    }

    private val mId: Int by lazy {
        // Falls back to 0 when the Intent carries no int under "id".
        intent.getIntExtra("id", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_operation_center_article_detail
    }

    override fun initData() {
        // Applies only above API 21 and lets http resources load inside the page.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            findViewById<WebView>(R.id.mWvContent).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        findViewById<WebView>(R.id.mWvContent).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.mWvContent).settings.blockNetworkImage = false
        findViewById<WebView>(R.id.mWvContent).setHorizontalScrollBarEnabled(false)
        findViewById<WebView>(R.id.mWvContent).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.mWvContent).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        // LOAD_NO_CACHE makes every load go to the network rather than the WebView cache.
        findViewById<WebView>(R.id.mWvContent).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<WebView>(R.id.mWvContent).setWebChromeClient(object : WebChromeClient() {})
        findViewById<WebView>(R.id.mWvContent).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // A request whose URL starts with "http" is loaded in this same WebView, and true is
            // returned to mark it handled. For any other URL, or a null request, false is returned
            // and the WebView handles the load itself.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                return if (request != null) {
                    if (request.url.toString().startsWith("http") || request.url.toString().startsWith("https")) {
                        view?.loadUrl(request.url.toString())
                        true
                    } else false
                } else false
            }
        })

        // With no user in userInfoLiveData nothing is requested, so the page stays empty and
        // toggleResult keeps its initial value.
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        userInfo?.let {
            mViewModel.loadArticleDetail(mContext, it.id, mId)
            mViewModel.requestToggle(mContext, it.id)
        }
    }

    override fun initView() {
        mViewModel.articleDetail.observe(this, Observer {
            it?.let {
                it.operationInfoVO?.let {
                    findViewById<TextView>(R.id.mTvTitle).text = it.title
                    val authorName = it.authorName
                    val showTime = it.showTime
                    // Builds the byline from whichever parts exist; a showTime of 0 counts as
                    // missing. For example, an empty author with a set showTime gives only the
                    // formatted date, author "A" with showTime 0 gives "A", and both present give
                    // "A | " plus the date. When both are missing the view is hidden and its text
                    // is set to null.
                    findViewById<TextView>(R.id.mTvTime).text = when {
                        authorName.isNullOrEmpty() && (showTime == null || showTime == 0L) -> {
                            findViewById<TextView>(R.id.mTvTime).visibility = View.GONE
                            null
                        }
                        authorName.isNullOrEmpty() -> {
                            findViewById<TextView>(R.id.mTvTime).visibility = View.VISIBLE
                            // The first branch has already taken the case of an empty author with
                            // a null showTime, so showTime is not null here.
                            ShareHelper.formatShortDate(showTime!!)
                        }
                        showTime == null || showTime == 0L -> {
                            findViewById<TextView>(R.id.mTvTime).visibility = View.VISIBLE
                            authorName
                        }
                        else -> {
                            findViewById<TextView>(R.id.mTvTime).visibility = View.VISIBLE
                            authorName.toString() + " | " + ShareHelper.formatShortDate(showTime)
                        }
                    }
                    findViewById<TextView>(R.id.mTvHot).text = it.timeVisited.toString()
                    findViewById<TextView>(R.id.mTvPeople).text = it.viewPerson.toString()
                    // Wraps the article HTML in a body with zero margin and padding so the content
                    // sits flush with the WebView edges.
                    var content = "<html><body style='margin:0;padding:0'>" + it.content + "</body></html>"
                    // Scale images down to the WebView width
                    content = content.replace("<img", "<img style=\"max-width:100%;height:auto\"", false)
                    // Loads the markup as a string with a null base URL, so nothing is fetched
                    // from an address for the page itself.
                    findViewById<WebView>(R.id.mWvContent).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 0 matches the value passed to ShareSettingActivity.start from
        // onSettingClick and from the share dialog, so returning from settings with RESULT_OK
        // unlocks sharing without a reload.
        if(requestCode == 0 && resultCode == RESULT_OK) {
            mViewModel.toggleResult.value = true
        }
    }
    fun onBackClick(v: View) {
        finish()
    }
    fun onCloseClick(v: View) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity()
    }
    override fun onDestroy() {
        super.onDestroy()

        mViewModel.clear()
    }
    fun onExpandClick(v: View) {
        // Replaces the WebView's layout height with WRAP_CONTENT so the full article shows, then
        // hides the expand button. Nothing sets the height back.
        val layoutParams = findViewById<WebView>(R.id.mWvContent).layoutParams
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        findViewById<WebView>(R.id.mWvContent).layoutParams = layoutParams
        findViewById<TextView>(R.id.mTvExpand).visibility = View.GONE
    }
    fun onSettingClick(v: View) {
        ShareSettingActivity.start(mActivity, 0)
    }
    fun onShareClick(v: View) {
        // Only an explicit true passes; a null or false value shows the settings prompt instead.
        if(mViewModel.toggleResult.value == true) {
            mViewModel.articleDetail.value?.let {
                it.operationInfoVO?.let { vo ->
                    ShareDialog(mContext)
                        .setCallback { isCircleOfFriend ->
                            loadingDialog.show()

                            // A null or empty cover shares the link with no thumbnail. Otherwise
                            // the cover is loaded first and the share runs in the Glide callback.
                            val cover = vo.coverUrl
                            if (cover.isNullOrEmpty()) {
                                val title = vo.title ?: ""
                                val desc = vo.summary ?: ""
                                // The link carries the article id, the current user's id as author
                                // and the title. The title is appended without URL encoding, and
                                // if no user is present the author is the text "null".
                                val url = ConfigManager.obtain().getH5BaseUrl() + "/pages/article?id=" + vo.id + "&author=" + AppManager.getInstance().userInfoLiveData.value?.id + "&title=" + vo.title
                                WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, null, url, isCircleOfFriend == 1)
                            } else {
                                // The thumbnail is scaled and center-cropped to 150 by 150 pixels
                                // before it is passed to shareWebpage.
                                val options = RequestOptions()
                                options.override(150, 150)
                                options.transform(CenterCrop())
                                Glide.with(mContext)
                                    .applyDefaultRequestOptions(options)
                                    .asBitmap()
                                    .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(vo.coverUrl)))
                                    .into(object : SimpleTarget<Bitmap>() {
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            val title = vo.title ?: ""
                                            val desc = vo.summary ?: ""
                                            val url = ConfigManager.obtain().getH5BaseUrl() + "/pages/article?id=" + vo.id + "&author=" + AppManager.getInstance().userInfoLiveData.value?.id + "&title=" + vo.title
                                            WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, resource, url, isCircleOfFriend == 1)
                                        }

                                        // If the cover fails to load, the same link is still
                                        // shared, only without a bitmap, so the user still gets a
                                        // share after loadingDialog was shown.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            val title = vo.title ?: ""
                                            val desc = vo.summary ?: ""
                                            val url = ConfigManager.obtain().getH5BaseUrl() + "/pages/article?id=" + vo.id + "&author=" + AppManager.getInstance().userInfoLiveData.value?.id + "&title=" + vo.title
                                            WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, null, url, isCircleOfFriend == 1)
                                        }
                                    })
                            }
                    }.show()
                }
            }
        } else {
            val textDialog = TextViewDialog(mContext)
            // A single-button prompt: the left button is hidden and the right one dismisses the
            // dialog and opens ShareSettingActivity with request code 0.
            textDialog.configure(title = "您尚未设置分享人信息", contentVisibility = View.GONE, right = "去设置", rightTextColor = DimensionUtils.getColor(this, R.color.white),
                rightBackgroundRes = R.drawable.btn_blue_selector, leftVisibility = View.GONE, rightListener = View.OnClickListener {
                    textDialog.dismiss()
                    ShareSettingActivity.start(mActivity, 0)
                }
            ).show()
        }
    }
}
