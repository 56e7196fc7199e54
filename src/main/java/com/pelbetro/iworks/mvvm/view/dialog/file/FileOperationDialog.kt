/*
 * Bottom-anchored dialog that shows one file's name with rename, move and delete actions. Each
 * action dismisses the dialog and then passes 0, 1 or 2 respectively to the listener, while cancel
 * only dismisses. The window setup in onCreate stretches the dialog to the width DimensionUtils
 * reports for the screen.
 */
package com.pelbetro.iworks.mvvm.view.dialog.file

import com.alnonor.frame.extend.DimensionUtils
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_file_operation.*

/**
 * 文件操作
 */
class FileOperationDialog(context: Context, private val fileName: String?, val mListener: (type: Int) -> Unit) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_file_operation)

        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        // Assigning the attributes back after changing the width is what applies the new size to
        // the window.
        val layoutParams = window!!.attributes
        layoutParams.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = layoutParams

        // fileName is nullable; a null name leaves the title TextView empty.
        mTvName.text = fileName
        mBtnReName.setOnClickListener {
            dismiss()
            mListener.invoke(0)
        }
        mBtnMove.setOnClickListener {
            dismiss()
            mListener.invoke(1)
        }
        mBtnDelete.setOnClickListener {
            dismiss()
            mListener.invoke(2)
        }
        mBtnCancel.setOnClickListener {
            dismiss()
        }
    }
}
