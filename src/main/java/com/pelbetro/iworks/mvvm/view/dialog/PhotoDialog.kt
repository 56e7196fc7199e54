/*
 * Shows a full-width bottom sheet offering camera or album as the photo source and reports the
 * tapped option through OnTypeSelectListener. Choosing an option does not close the dialog. The
 * listener receives the dialog itself so it can call dismiss, while the cancel button only
 * dismisses.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_photo.*

/**
 * Description:图片选择 dialog
 */

class PhotoDialog(
        context: Context,
        private val listener: OnTypeSelectListener
) : Dialog(context, R.style.dialog) {

    /**
     * 回调
     */
    fun interface OnTypeSelectListener {
        fun onTypeSelected(dialog: PhotoDialog, type: Type)
    }

    /**
     * 选择类型
     */
    enum class Type {
        CAMERA, ALBUM
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = DimensionUtils.getScreenWidth(context)
        window.attributes = p

        // Both options pass this dialog along, so the receiver decides whether and when to close
        // it.
        mTvCamera.setOnClickListener { listener.onTypeSelected(this, Type.CAMERA) }
        mTvAlbum.setOnClickListener { listener.onTypeSelected(this, Type.ALBUM) }
        mBtnCancel.setOnClickListener { dismiss() }
    }
}
