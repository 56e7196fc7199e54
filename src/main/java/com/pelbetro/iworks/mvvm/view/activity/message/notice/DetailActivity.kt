/*
 * Shows one notice in full. The notice id comes from the launching intent. initData sets up the
 * WebView and asks NoticeViewModel to load the detail for the current user. When the noticeDetail
 * LiveData emits, the observer fills in the title, the time line, the optional cover image, the
 * HTML body and the read counts, and it decides whether to offer the read button. Tapping that
 * button sends a read submission and a deleteNotices call. The submitSuccess LiveData then swaps
 * the button for the read label.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.notice

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.WebSettings
import com.bumptech.glide.Glide
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_message_notice_detail.*

/**
 * 原生通知详情
 */
@Suppress("UNUSED_PARAMETER")
class DetailActivity : BaseActivity() {

    // Launches this screen and puts the id under the "id" key, which is the same key mId reads
    // back.
    companion object Starter {
        fun start(activity: AppCompatActivity, id: Int?) {
            with(activity) {
                startActivity(
                    Intent(this, DetailActivity::class.java)
                        .putExtra("id", id))
            }
        }
    }

    /**
     * ViewModel
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(NoticeViewModel::class.java)
    }
    /*-----------------------------------------------------------------------*/
    /**
     * 通知ID
     */
    private val mId by lazy {
        // Read once, on first access, because of lazy; if the extra is missing it falls back to 0,
        // and that 0 is then passed to the load and submit calls.
        intent.getIntExtra("id", 0)
    }
    /*-----------------------------------------------------------------------*/

    override fun getLayoutId(): Int {
        return R.layout.activity_message_notice_detail
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        with(mViewModel) {
            noticeDetail.observe(this@DetailActivity, Observer {
                val value = it ?: return@Observer
                mTvTitle.text = value.noticeTitle
                // With noticeSign "HR" this shows "HR ｜ " followed by the formatted time; with no
                // signature only the time is shown, and a null sendTime is formatted as 0L.
                mTvTime.text = if (value.noticeSign.isNullOrEmpty()) {
                    "${ShareHelper.formatMessageTime(value.sendTime ?: 0L)}"
                } else {
                    "${value.noticeSign} ｜ ${ShareHelper.formatMessageTime(value.sendTime ?: 0L)}"
                }

                // A null or empty cover hides the image. Otherwise the presigned URL from
                // OssManager is wrapped in CacheKeyUrl before Glide loads it.
                if (value.cover.isNullOrEmpty()) {
                    mIvImage.visibility = View.GONE
                } else {
                    mIvImage.visibility = View.VISIBLE
                    Glide.with(mContext)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(value.cover)))
                        .into(mIvImage)
                }
                // The body is wrapped with zero margins. The next step then adds a style to every
                // img tag, so `<img src=a>` becomes `<img style="max-width:100%;height:auto"
                // src=a>`, which scales images down to the WebView width.
                val content = "<html><body style='margin:0;padding:0'>${value.noticeText}</body></html>"
                val changeContent = content.replace("<img", "<img style=\"max-width:100%;height:auto\"")
                mWvContent.loadDataWithBaseURL(null, changeContent, "text/html", "utf-8", null)

                mTvCount.text = "已读${value.readCount}  未读${value.notReadCount}"

                // userIsClickRead
                // 0没有点击阅读
                // 1已经点击阅读
                if (value.isClickRead == 0 && value.type != 4) {
                    if (value.userIsClickRead != 1) {
                        mTvRead.visibility = View.GONE
                        mBtnRead.visibility = View.VISIBLE
                        return@Observer
                    }
                    mTvRead.visibility = View.VISIBLE
                }
                mBtnRead.visibility = View.GONE
            })

            submitSuccess.observe(this@DetailActivity, Observer {
                val value = it ?: return@Observer
                // Only a true value changes the views; false leaves the button in place so the
                // user can tap again.
                if (value) {
                    mTvRead.visibility = View.VISIBLE
                    mBtnRead.visibility = View.GONE
                }
            })
        }
    }

    override fun initData() {
        // Mixed content is enabled only on API levels above LOLLIPOP; on LOLLIPOP itself and
        // below, the default stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mWvContent.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
        mWvContent.settings.javaScriptEnabled = true
        mWvContent.settings.blockNetworkImage = false
        mWvContent.isHorizontalScrollBarEnabled = false
        mWvContent.settings.loadWithOverviewMode = true
        mWvContent.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        mWvContent.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // If no user info has been loaded, no request is made and the screen stays unfilled.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadNoticeDetail(mContext, it.id, mId)
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * 销毁回调
     */
    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onReadClick(view: View) {
        // Both calls use the same user id and notice id and are issued one after the other without
        // waiting for each other. Nothing is sent when user info is absent.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.updateSubmitSuccess(mContext, it.id, mId)
            mViewModel.deleteNotices(mContext, it.id, 1, listOf(mId))
        }
    }
}
