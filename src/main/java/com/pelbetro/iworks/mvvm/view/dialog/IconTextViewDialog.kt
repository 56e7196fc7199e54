package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.view.Gravity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_icon_textview.*

/**
 * Description:图标 + 文本 dialog; the buttons do not dismiss, the listeners do
 */
class IconTextViewDialog(context: Context) : Dialog(context, R.style.dialog) {

    private var iconRes: Int = 0
    private var title: String? = null
    private var content: String? = null

    private var leftText: String? = null
    private var rightText: String? = null

    private var leftTextColor: Int? = null
    private var rightTextColor: Int? = null

    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null

    /**
     * Call before show(); colours are colour resources.
     */
    fun setData(@DrawableRes iconRes: Int,
                title: String? = null,
                content: String? = null,
                leftText: String? = null,
                rightText: String? = null,
                leftTextColor: Int? = null,
                rightTextColor: Int? = null,
                leftListener: View.OnClickListener? = null,
                rightListener: View.OnClickListener? = null
    ): IconTextViewDialog {
        this.iconRes = iconRes
        this.title = title
        this.content = content
        this.leftText = leftText
        this.rightText = rightText
        this.leftTextColor = leftTextColor
        this.rightTextColor = rightTextColor
        this.leftListener = leftListener
        this.rightListener = rightListener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_icon_textview)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = getScreenWidth(context)
        window.attributes = p

        if (iconRes != 0) {
            mIvIcon.setImageResource(iconRes)
        }
        mTvTitle.text = title
        mTvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        mTvContent.text = content
        mTvContent.visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE

        leftText?.let { mBtnLeft.text = it }
        rightText?.let { mBtnRight.text = it }
        leftTextColor?.let { mBtnLeft.setTextColor(getColor(context, it)) }
        rightTextColor?.let { mBtnRight.setTextColor(getColor(context, it)) }

        mBtnLeft.setOnClickListener { leftListener?.onClick(it) }
        mBtnRight.setOnClickListener { rightListener?.onClick(it) }
    }
}
