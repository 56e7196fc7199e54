/*
 * Backs GiveupCustomerDialog with a single-choice list whose selection is changed by taps. Tapping
 * a row makes it the selected item, rebinds all rows and calls the dialog's enableConfirm. The
 * dialog can then read the choice through getSelectedItem. The selection starts as null, so the
 * first tap is the first point where this adapter enables confirm.
 */
package com.pelbetro.iworks.mvvm.view.adapter.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.dialog.crm.GiveupCustomerDialog

class DialogCrmGiveupCustomerAdapter(context: Context,
                                      private val dialog: GiveupCustomerDialog,
                                      list: List<KeyMapBean>?) :
        BaseAdapter<KeyMapBean>(context, list) {

    /**
     * Highlighting matches on code, but the tap handler compares this with != (equals).
     */
    private var selectedItem: KeyMapBean? = null

    /**
     * Null until the first tap on a row.
     */
    fun getSelectedItem() = selectedItem

    fun getDialog() = dialog

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)

        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.codeName
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context,
                if (bean.code == selectedItem?.code) R.color.color_blue else R.color.color_text_1))

            itemView.findViewById<ImageView>(R.id.mIvSelected).setVisibility(if (bean.code == selectedItem?.code) View.VISIBLE else View.GONE)

            // Only rows with a non-null bean get a listener, so empty rows cannot be chosen.
            itemView.setOnClickListener(GiveupClickListener(bean, itemView, this, position))
        }

    }

    private class GiveupClickListener(private val bean: KeyMapBean,
                                      private val itemView: View,
                                      private val adapter: DialogCrmGiveupCustomerAdapter,
                                      private val position: Int) : View.OnClickListener {

        /**
         * With A selected, tapping A does nothing; tapping B sets B, redraws so only B is blue
         * with the icon, and calls enableConfirm again.
         */
        override fun onClick(v: View?) {
            if (adapter.selectedItem != bean) {
                adapter.selectedItem = bean
                adapter.notifyDataSetChanged()

                adapter.getDialog().enableConfirm()
            }
        }
    }

    /**
     * The row is inflated without attaching it to the parent; a null from inflate3 throws here.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_dialog_crm_giveup_customer, parent, false)!!)

}
