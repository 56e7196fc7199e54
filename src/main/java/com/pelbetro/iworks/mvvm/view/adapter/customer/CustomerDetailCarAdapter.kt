/*
 * Shows a list of strings with 1-based numbers and lets the user delete or edit entries only while
 * the public editable flag is true. The flag is read on every bind, so a change shows on rows as
 * they are next bound.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.ui.showToast

class CustomerDetailCarAdapter(context: Context, list: List<String>, var editable: Boolean)
    : BaseAdapter<String>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)
        if (null == bean) {
            return
        }

        // A position of 0 is shown as "1".
        itemView.findViewById<TextView>(R.id.mTvPosition).text = (position + 1).toString()
        itemView.findViewById<TextView>(R.id.mTvName).text = bean

        // In read-only mode the delete button is hidden, even though its click listener is still
        // attached.
        itemView.findViewById<LinearLayout>(R.id.mLayoutDelete).visibility = if (editable) View.VISIBLE else View.GONE

        itemView.findViewById<LinearLayout>(R.id.mLayoutDelete).setOnClickListener {
            removeItem(position)
        }
        itemView.setOnClickListener {
            // Tapping the row opens EditTextDialog with the current string. The left button only
            // closes the dialog.
            if (editable) {
                EditTextDialog(context).apply {
                    setData("", bean, "", rightTextColor = R.color.color_blue, leftListener = View.OnClickListener {
                        this.dismiss()
                    }, rightListener = View.OnClickListener {
                        val content = this.getContent()
                        // Null or empty input shows a toast and returns without dismissing, so the
                        // dialog stays open and the list is left unchanged.
                        if (content.isNullOrEmpty()) {
                            this@CustomerDetailCarAdapter.context.showToast("")
                            return@OnClickListener
                        }
                        (getItems() as MutableList<String>)[position] = content
                        itemView.findViewById<TextView>(R.id.mTvName).text = content

                        this.dismiss()
                    })
                }.show()

            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_customer_detail_car, parent, false)!!)
    }
}
