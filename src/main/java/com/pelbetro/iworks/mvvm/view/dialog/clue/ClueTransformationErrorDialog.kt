/*
 * Shows a bottom-sheet message with details from a TransformationErrorBean: avatar, name,
 * follow-up staff name and phone. Its only action is a confirm button that closes it. All content
 * is set once in onCreate, so changes to mBean after the dialog is shown do not update the views.
 */
package com.pelbetro.iworks.mvvm.view.dialog.clue

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.TransformationErrorBean
import kotlinx.android.synthetic.main.dialog_clue_transformation_error.*

/**
 * Package:        com.pelbetro.iworks.mvvm.view.dialog.clue
 * ClassName:      ClueTransformationErrorDialog
 */
class ClueTransformationErrorDialog(
    context: Context,
    private val mBean: TransformationErrorBean
) : Dialog(context, R.style.dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_clue_transformation_error)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        val params = window!!.attributes
        params.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = params

        // The avatar view receives both the avatar value and the name, with a text size of 14F.
        mLayoutAvatar.setAvatar(
            mBean.avatar,
            mBean.name,
            textSize = 14F
        )
        mTvName.text = mBean.name
        mTvOperator.text = "跟进人 : ${mBean.staffName}"
        mTvMobile.text = "手机 : ${mBean.phone}"
        mBtnConfirm.setOnClickListener { dismiss() }
    }
}
