/*
 * Bottom-anchored dialog offering three choices for adding content. Each choice dismisses the
 * dialog and then passes a fixed code to the listener given in the constructor: 0 for
 * mLayoutNewFolder, 1 for mLayoutImage and 2 for mLayoutFile. Cancel only dismisses, so the
 * listener is never told about it.
 */
package com.pelbetro.iworks.mvvm.view.dialog.file

import com.alnonor.frame.extend.DimensionUtils
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_add_file.*

/**
 * 新增文件
 */
class AddFileDialog(context: Context, val mListener: (type: Int) -> Unit) : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_file)

        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        // The attributes are widened to the value DimensionUtils.getScreenWidth returns, then
        // assigned back, since assigning them is what makes the window apply the new width.
        val layoutParams = window!!.attributes
        layoutParams.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = layoutParams

        mLayoutNewFolder.setOnClickListener {
            // The dialog is dismissed before the callback runs, so whatever the listener opens
            // does not appear over this dialog.
            dismiss()
            mListener.invoke(0)
        }
        mLayoutImage.setOnClickListener {
            dismiss()
            mListener.invoke(1)
        }
        mLayoutFile.setOnClickListener {
            dismiss()
            mListener.invoke(2)
        }
        mBtnCancel.setOnClickListener {
            dismiss()
        }
    }
}
