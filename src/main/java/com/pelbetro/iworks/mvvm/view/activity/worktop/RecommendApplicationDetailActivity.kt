/*
 * Shows the details of one recommended application, chosen by an int id passed in the launching
 * Intent. initData asks the view model to load that record. The observer registered in initView
 * fills in the icon, title, subtitle and body text. It then appends one ImageView to mLayoutImage
 * for each listImg entry. Each of those images is loaded as a Bitmap and resized by
 * ScaledBitmapTarget.
 */
package com.pelbetro.iworks.mvvm.view.activity.worktop

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Bitmap
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel

class RecommendApplicationDetailActivity : BaseActivity() {

    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    /**
     * Falls back to 0 when the Intent has no "id" extra. It is read on first use, in initData.
     */
    private val mId: Int by lazy {
        intent.getIntExtra("id", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_worktop_recommend_application_detail
    }

    override fun initView() {
        mViewModel.recommendApplication.observe(this, Observer { recommendApplication ->
            if (recommendApplication != null) {
                Glide.with(mContext).load(recommendApplication.showIconUrl).into(findViewById<ImageView>(R.id.mIvIcon))
                findViewById<TextView>(R.id.mTvTitle).apply {
                    text = recommendApplication.topFunctionName
                }
                findViewById<TextView>(R.id.mTvSubTitle).apply {
                    text = recommendApplication.functionSynopsis
                }
                findViewById<TextView>(R.id.mTvContent).apply {
                    text = recommendApplication.functionText
                }
                val listImg = recommendApplication.listImg
                // A null or empty listImg skips the image section, leaving mLayoutImage as the
                // layout defines it.
                if (!listImg.isNullOrEmpty()) {
                    recommendApplication.listImg.forEach {
                        val imageView = ImageView(mContext)
                        // The width matches the parent and the height wraps the content, so the
                        // height follows the bitmap that ScaledBitmapTarget sets later.
                        val layoutParams = LinearLayout.LayoutParams(-1, -2)
                        layoutParams.topMargin = DimensionUtils.dp2px(this, 12f).toInt()
                        findViewById<LinearLayout>(R.id.mLayoutImage).addView(imageView, layoutParams)
                        // Each image gets its own target bound to its own ImageView, so images
                        // that finish loading out of order still land in the right slot.
                        Glide.with(mContext).asBitmap().load(it.imgUrl)
                                .into(ScaledBitmapTarget(imageView))
                    }
                }
            }
        })
    }

    override fun initData() {
        mViewModel.loadRecommendDetail(mContext, mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    // Scales the loaded bitmap to the screen width minus 40dp, keeping its aspect ratio
    private class ScaledBitmapTarget(private val imageView: ImageView) : SimpleTarget<Bitmap>() {

        /**
         * The target width is the screen width minus 40dp. The height keeps the source aspect
         * ratio. For example, an 800×600 bitmap on a target width of 1000px gives 600 × 1000 / 800
         * = 750px high.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val context = imageView.context
            val screenWidth = DimensionUtils.getScreenWidth(context).toFloat() - DimensionUtils.dp2px(context, 40f)
            val maxHeight = resource.height * screenWidth / resource.width
            imageView.setImageBitmap(Bitmap.createScaledBitmap(resource, screenWidth.toInt(), maxHeight.toInt(), true))
        }

    }

    companion object Launcher {

        /**
         * putExtra returns the same Intent, so run hands it straight to startActivity. The "id"
         * key has to match the key that mId reads.
         */
        fun start(activity: AppCompatActivity, id: Int?) {
            activity.startActivity(Intent(activity, RecommendApplicationDetailActivity::class.java).run {
                putExtra("id", id)
            })
        }

    }

}
