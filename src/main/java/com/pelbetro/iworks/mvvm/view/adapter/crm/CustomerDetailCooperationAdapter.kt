/*
 * Fills cooperation rows, each with an avatar and a name, from a list of strings. The item itself
 * is only checked for null; the name shown comes from the row position.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.listitem_crm_customer_detail_cooperation.view.*

class CustomerDetailCooperationAdapter(
    context: Context,
    list: List<String>?
) : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_customer_detail_cooperation, parent, false)!!
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            // Positions past 4 fall to the else branch. The one value feeds both the avatar and
            // the name text, so the two always match.
            val name = when (position) {
                0 -> ""
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                else -> ""
            }
            itemView.mLayoutAvatar.setAvatar(
                url = null,
                name = name
            )
            itemView.mTvName.text = name
        }
    }

}
