/*
 * Shows a single image: start() opens this screen with the image URL in the "url" extra, and
 * initData loads that URL into mIvImage with Glide; the back handler only finishes.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_photo.*

class PhotoActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_photo
    }

    // Read lazily on first use in initData; it is null when no URL was passed, and Glide is given
    // it as is.
    private val mUrl: String? by lazy { intent.getStringExtra("url") }

    override fun initView() {
    }

    override fun initData() {
        mIvImage.enable()
        Glide.with(mContext).load(mUrl).into(mIvImage)
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    fun onBackClick(v: View) {
        finish()
    }

    companion object {

        fun start(activity: AppCompatActivity, url: String?) {
            activity.startActivity(Intent(activity, PhotoActivity::class.java)
                    .putExtra("url", url))
        }
    }
}
