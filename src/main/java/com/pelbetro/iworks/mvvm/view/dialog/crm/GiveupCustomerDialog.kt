/*
 * Shows a bottom sheet listing KeyMapBean options for giving up a customer, and passes the
 * adapter's selected item to OnGiveupListener when confirm is tapped. setItems and setListener
 * return the dialog so they can be chained before show. The adapter is built lazily in onCreate
 * and is given the dialog itself as an argument.
 */
package com.pelbetro.iworks.mvvm.view.dialog.crm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.adapter.dialog.DialogCrmGiveupCustomerAdapter
import kotlinx.android.synthetic.main.dialog_crm_giveup_customer.*

/**
 * Description: 放弃客户
 */
class GiveupCustomerDialog(context: Context) : Dialog(context, R.style.dialog) {
    private var listener: OnGiveupListener? = null
    private var items: List<KeyMapBean>? = ArrayList()
    // Captures items on first access, which happens in onCreate on first show, so a later setItems
    // call does not reach the adapter.
    private val mAdapter: DialogCrmGiveupCustomerAdapter by lazy {
        DialogCrmGiveupCustomerAdapter(context, this, items)
    }

    interface OnGiveupListener {
        fun onGiveup(item: KeyMapBean)
    }

    fun setListener(listener: OnGiveupListener): GiveupCustomerDialog {
        this.listener = listener
        return this
    }

    fun setItems(items: List<KeyMapBean>?): GiveupCustomerDialog {
        this.items = items
        return this
    }

    // Uses the inflated button, so it works only after onCreate has set the content view.
    fun enableConfirm() {
        if (!mBtnConfirm.isEnabled) {
            mBtnConfirm.isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_crm_giveup_customer)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window.attributes = window.attributes.apply {
            width = DimensionUtils.getScreenWidth(context)
        }
        mLvDisplay.initLinearLayoutManager().run {
            adapter = mAdapter
        }
        // The sheet is dismissed first; if the adapter has no selected item, the listener is not
        // called.
        mBtnConfirm.setOnClickListener {
            dismiss()
            listener?.onGiveup(mAdapter.getSelectedItem() ?: return@setOnClickListener)
        }
    }
}
