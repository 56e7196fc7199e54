/*
 * Shows a bottom-anchored text dialog with an optional title, a content line and two configurable
 * buttons. configure only stores its arguments in fields. onCreate, which the platform runs once
 * when the dialog is first shown, copies them onto the views, so configure has to be called before
 * the first show to take effect. Button taps only forward to the given listeners and never dismiss
 * the dialog on their own.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_textview.*

/**
 * Description:文本dialog
 */
class TextViewDialog(context: Context) : Dialog(context, R.style.dialog) {

    // These fields hold the pending view state between configure and onCreate. If configure is
    // never called, both button texts stay null and the buttons show no text.
    private var title: String? = null
    private var content: String? = null

    private var contentVisibility: Int = View.VISIBLE

    private var leftText: String? = null
    private var rightText: String? = null

    private var leftTextColor: Int = DimensionUtils.getColor(context, R.color.color_text_3)
    private var rightTextColor: Int = DimensionUtils.getColor(context, R.color.color_text_3)

    private var leftBackgroundRes: Int = R.drawable.btn_gray_selector
    private var rightBackgroundRes: Int = R.drawable.btn_gray_selector

    private var leftVisibility: Int = View.VISIBLE
    private var rightVisibility: Int = View.VISIBLE

    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null

    // Every parameter has a default equal to the initial field value, except the button texts.
    // Each call therefore replaces all earlier settings, not just the ones passed. For example,
    // configure(title = "A") after an earlier call that set a right listener clears that listener.
    fun configure(title: String? = null,
                  content: String? = null,
                  contentVisibility: Int = View.VISIBLE,
                  left: String = "取消",
                  right: String = "确定",
                  leftTextColor: Int = DimensionUtils.getColor(context, R.color.color_text_3),
                  rightTextColor: Int = DimensionUtils.getColor(context, R.color.color_text_3),
                  leftBackgroundRes: Int = R.drawable.btn_gray_selector,
                  rightBackgroundRes: Int = R.drawable.btn_gray_selector,
                  leftVisibility: Int = View.VISIBLE,
                  rightVisibility: Int = View.VISIBLE,
                  leftListener: View.OnClickListener? = null,
                  rightListener: View.OnClickListener? = null
    ): TextViewDialog {
        this.title = title
        this.content = content

        this.contentVisibility = contentVisibility

        this.leftText = left
        this.rightText = right

        this.leftTextColor = leftTextColor
        this.rightTextColor = rightTextColor

        this.leftBackgroundRes = leftBackgroundRes
        this.rightBackgroundRes = rightBackgroundRes

        this.leftVisibility = leftVisibility
        this.rightVisibility = rightVisibility

        this.leftListener = leftListener
        this.rightListener = rightListener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_textview)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = DimensionUtils.getScreenWidth(context)
        window.attributes = p

        //标题
        mTvTitle.text = title
        // A null or empty title removes the title row entirely. The content is shown according to
        // contentVisibility alone, even when content is null.
        mTvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        //content
        mTvContent.text = content
        mTvContent.visibility = contentVisibility

        //按钮
        mBtnLeft.text = leftText
        mBtnRight.text = rightText

        mBtnLeft.setTextColor(leftTextColor)
        mBtnRight.setTextColor(rightTextColor)

        mBtnLeft.setBackgroundResource(leftBackgroundRes)
        mBtnRight.setBackgroundResource(rightBackgroundRes)

        mBtnLeft.visibility = leftVisibility
        mBtnRight.visibility = rightVisibility

        // A null listener makes its button do nothing. To close the dialog, a listener must call
        // dismiss itself.
        mBtnLeft.setOnClickListener { leftListener?.onClick(it) }
        mBtnRight.setOnClickListener { rightListener?.onClick(it) }
    }
}
