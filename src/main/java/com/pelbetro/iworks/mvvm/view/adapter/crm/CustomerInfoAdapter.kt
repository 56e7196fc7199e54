/*
 * Binds CustomerInfoItemBean entries to rows made of a name label and its content text. Each bind
 * copies the two fields straight from the bean at that position.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.crm.CustomerInfoItemBean
import kotlinx.android.synthetic.main.listitem_crm_customer_info.view.*

class CustomerInfoAdapter(
    context: Context,
    list: List<CustomerInfoItemBean>?
) : BaseAdapter<CustomerInfoItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_customer_info, parent, false)!!
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        // A null entry leaves the recycled row showing whatever it was last bound to.
        if (bean != null) {
            itemView.mTvName.text = bean.name
            itemView.mTvContent.text = bean.content
        }
    }

}
