/*
 * Shows a bottom-anchored sheet as wide as the screen, offering four ways to create a customer.
 * The tapped row is reported to one listener as an index from 0 to 3, and each row dismisses the
 * sheet before the callback runs.
 */
package com.pelbetro.iworks.mvvm.view.dialog.crm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_crm_create_customer.*

class CreateCustomerDialog(context: Context) : Dialog(context, R.style.dialog) {
    private var listener: ((Int) -> Unit)? = null

    // The listener is read at click time, so it can be set or replaced after the dialog is shown.
    // With null, the rows only dismiss.
    fun setListener(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_crm_create_customer)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window.attributes = window.attributes.apply {
            width = DimensionUtils.getScreenWidth(context)
        }
        mLayoutNew.setOnClickListener {
            dismiss()
            listener?.invoke(0)
        }
        mLayoutSea.setOnClickListener {
            dismiss()
            listener?.invoke(1)
        }
        mLayoutClue.setOnClickListener {
            dismiss()
            listener?.invoke(2)
        }
        mLayoutPhoneBook.setOnClickListener {
            dismiss()
            listener?.invoke(3)
        }
    }
}
