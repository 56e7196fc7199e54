/*
 * Shows a full-width bottom sheet with two share targets and reports the tapped one as 0 or 1
 * through an optional callback.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_share.*

/**
 * Description:微信分享
 */
class ShareDialog(context: Context) : Dialog(context, R.style.dialog) {

    /** #0：微信好友，#1：朋友圈  */
    private var callback: ((Int) -> Unit)? = null

    // Returns the dialog so the call can be chained. The click handlers read the field at tap
    // time, so the callback may be set before or after show.
    fun setCallback(callback: (Int) -> Unit) = apply { this.callback = callback }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = DimensionUtils.getScreenWidth(context)
        window.attributes = p

        // The dialog dismisses before the callback runs. With no callback set, a tap only closes
        // it.
        mLayoutWx.setOnClickListener { dismiss();callback?.invoke(0) }
        mLayoutWxTimeline.setOnClickListener { dismiss();callback?.invoke(1) }
    }
}
