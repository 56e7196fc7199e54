/*
 * Binds each String in the list to one row of the listitem_attendance_other_arrange layout. The
 * string itself is never shown: a non-null item only triggers writing a fixed title into mTvName
 * and a fixed text into mTvContent.
 */
package com.pelbetro.iworks.mvvm.view.adapter.attendance

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

class OtherArrangeAdapter(context: Context, list: MutableList<String>?)
    :BaseAdapter<String>(context, list){


    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! makes a null inflation result fail here, when the holder is created, rather than
        // later at bind time.
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_attendance_other_arrange,parent,false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).apply {
                text="今日请假安排"
            }
            itemView.findViewById<TextView>(R.id.mTvContent).apply {
                text=""
            }

        }

    }


}
