/*
 * Lists groups by name, one string per row. A tap on a row opens IntelligentGroupCustomerActivity
 * for that group name. The count field is set on every bind.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.IntelligentGroupCustomerActivity
import kotlinx.android.synthetic.main.listitem_crm_intelligent_group.view.*

class IntelligentGroupAdapter : BaseAdapter<String> {

    constructor(context: Context, list: List<String>?) : super(context, list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_crm_intelligent_group, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // Null items are skipped, so their rows get no text and no click listener.
        getItem(position)?.let {
            itemView.mTvName.text = it
            itemView.mTvCount.text = ""
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the row's string as it was when the row was bound, and requires
                    // mActivity to be non-null.
                    IntelligentGroupCustomerActivity.start(
                        mActivity!!,
                        it
                    )
                }
            })
        }
    }

}
