/*
 * Shows a user avatar either as a remote image or as a short text label on a blue filled circle,
 * with both views coming from the include_avatar layout inflated into this LinearLayout. setAvatar
 * first clears both views, then makes exactly one of them visible: the image when a URL is given,
 * otherwise the text. The image URL is presigned by OssManager and loaded through Glide; the text
 * comes from fallbackName first and from name second.
 */
package com.pelbetro.iworks.widget

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ChineseUtil
import com.joooonho.SelectableRoundedImageView

class AvatarLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        inflate3(context, R.layout.include_avatar, this, true)

        val oval = OvalShape()
        val bgDrawable = ShapeDrawable(oval)
        bgDrawable.paint.color = getColor(context, R.color.color_blue)
        bgDrawable.paint.style = Paint.Style.FILL

        // The oval is set behind the text view only, so it shows just in text mode.
        findViewById<TextView>(R.id.mTvAvatar).background = bgDrawable
    }

    /**
     * 设置头像图片
     * @param url String? 头像链接
     * @param name String? 姓名，fallbackName为空后用
     * @param fallbackName String? 备用名字，优先此
     * @param textSize Float 显示name时的文字大小
     * @param fallbackTextSize Float 显示fallbackName时的文字大小
     * @param forceInitial Boolean 强制取第一个字符
     */
    fun setAvatar(url: String?, name: String?, fallbackName: String? = null, textSize: Float = 11f, fallbackTextSize: Float = 15f, forceInitial: Boolean = false) {
        // Clearing both views first keeps an earlier call's image or letters from showing when the
        // new data yields nothing.
        this.findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).setImageBitmap(null)
        this.findViewById<TextView>(R.id.mTvAvatar).text = null

        if (url == null || url.isEmpty()) {
            this.findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).setVisibility(View.GONE)
            this.findViewById<TextView>(R.id.mTvAvatar).visibility = View.VISIBLE

            // 头像为空显示用户名
            var tmpName: String? = null
            if (fallbackName == null || fallbackName.isEmpty()) {
                // 头像url为空，显示name
                findViewById<TextView>(R.id.mTvAvatar).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)

                // An empty name leaves the blue circle with no text.
                if (name == null || name.isEmpty())
                    return

                if (forceInitial) {
                    // 强制首字母
                    tmpName = name.substring(0, 1).toUpperCase()
                    findViewById<TextView>(R.id.mTvAvatar).text = tmpName
                } else {
                    // Without forceInitial, a name that ChineseUtil.isChinese accepts keeps its
                    // last two characters, so a three-character name shows only its final two.
                    // Other names show one upper-cased letter, so "alice" shows "A".
                    if (ChineseUtil.isChinese(name)) {
                        // name是中文
                        tmpName = if (name.length > 2) {
                            // 名字大于两个字，截取后两个显示
                            name.substring(name.length - 2)
                        } else {
                            name
                        }
                        findViewById<TextView>(R.id.mTvAvatar).text = tmpName

                    } else {
                        // name不是中文，显示首字母
                        tmpName = name.substring(0, 1).toUpperCase()
                        findViewById<TextView>(R.id.mTvAvatar).text = tmpName
                    }
                }

            } else {
                // 优先显示fallbackName
                findViewById<TextView>(R.id.mTvAvatar).setTextSize(TypedValue.COMPLEX_UNIT_SP, fallbackTextSize)

                // 首字母
                if (fallbackName == null)
                    return

                // A non-empty fallbackName wins over name and shows only its first character
                // upper-cased, at fallbackTextSize (15sp by default) instead of textSize (11sp).
                tmpName = fallbackName.substring(0, 1).toUpperCase()
                findViewById<TextView>(R.id.mTvAvatar).text = tmpName
            }

        } else {
            // 显示头像
            this.findViewById<SelectableRoundedImageView>(R.id.mIvAvatar).setVisibility(View.VISIBLE)
            this.findViewById<TextView>(R.id.mTvAvatar).visibility = View.GONE

            // The raw url is not loaded directly: it is presigned first and wrapped in CacheKeyUrl
            // before Glide loads it into the image view.
            var urlTemp = OssManager.getInstance().getPresignedUrl(url)
            Glide.with(context)
                .load(CacheKeyUrl(urlTemp))
                .into(this.findViewById<SelectableRoundedImageView>(R.id.mIvAvatar))
        }
    }
}
