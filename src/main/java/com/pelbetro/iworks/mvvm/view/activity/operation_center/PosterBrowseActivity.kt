/*
 * Shows a poster image built from a URL and a QR code string, with open and close transitions
 * turned off. initData shows the loading dialog and asks ShareHelper to compose the bitmap. Its
 * callback dismisses the dialog on the UI thread and then shows either the image or a failure
 * toast. Tapping the image or pressing back closes the screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_operation_center_poster_browse.*

/**
 * 海报浏览
 */
class PosterBrowseActivity : BaseActivity() {
    // Both extras are read lazily on first use in initData, under the keys that start writes.
    private val mUrl by lazy { intent.getStringExtra("url") }
    private val mQrCode by lazy { intent.getStringExtra("qrCode") }

    companion object {
        fun start(activity: AppCompatActivity, url: String, qrCode: String) {
            activity.startActivity(Intent(activity, PosterBrowseActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("qrCode", qrCode))
            // Zero animations here pair with those in the two close paths, so the poster appears
            // and disappears without a transition.
            activity.overridePendingTransition(0, 0)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_operation_center_poster_browse

    override fun initView() {
        // 点击退出
        mIvImage.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun initData() {
        loadingDialog.show()

        // 生成海报图片
        val shareHelper: ShareHelper = ShareHelper
        shareHelper.savePosterImage(mContext, mUrl, mQrCode) { success, bitmap, result ->
            runOnUiThread {
                loadingDialog.dismiss()
                if (success) {
                    mIvImage.setImageBitmap(bitmap)
                } else {
                    ToastHelper.showToast(this@PosterBrowseActivity, "生成海报失败")
                }
            }
        }
    }

    override fun getStatusBarColorRes(): Int = R.color.black

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, 0)
    }

}
