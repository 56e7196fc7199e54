/*
 * Binds CustomerInfoItemBean entries into read-only rows that show each name next to its content,
 * with no click handling.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerInfoItemBean

class CustomerInfoAdapter(context: Context, list: List<CustomerInfoItemBean>)
    : BaseAdapter<CustomerInfoItemBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)
        // A null item leaves the recycled row showing its previous text.
        if (null == bean) {
            return
        }

        itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
        itemView.findViewById<TextView>(R.id.mTvContent).text = bean.content
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated unattached, and the non-null assertion throws if inflate3 returns
        // null.
        return ItemViewHolder(inflate3(context, R.layout.listitem_customer_info, parent, false)!!)
    }
}
