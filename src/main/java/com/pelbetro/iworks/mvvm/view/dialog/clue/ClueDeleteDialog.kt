/*
 * Shows a bottom-sheet confirmation for deleting a clue, with an extra toggle. On confirm, the
 * toggle's state is passed to mListener as 1 or 0. The cancel button closes the dialog without
 * calling the listener.
 */
package com.pelbetro.iworks.mvvm.view.dialog.clue

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_clue_delete.*

/**
 * Package:        com.pelbetro.iworks.mvvm.view.dialog.clue
 * ClassName:      ClueDeleteDialog
 * Description:    线索删除
 */
class ClueDeleteDialog(
    context: Context,
    val mListener: (Int) -> Unit
) : Dialog(context, R.style.dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_clue_delete)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        val params = window!!.attributes
        params.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = params
        // Each tap flips the selection, so two taps return it to unselected.
        mLayoutBlack.setOnClickListener { mLayoutBlack.isSelected = !mLayoutBlack.isSelected }
        mBtnLeft.setOnClickListener { dismiss() }
        // Dismisses first, then reports the toggle: selected gives 1, unselected gives 0.
        mBtnRight.setOnClickListener { dismiss();mListener(if (mLayoutBlack.isSelected) 1 else 0) }
    }
}
