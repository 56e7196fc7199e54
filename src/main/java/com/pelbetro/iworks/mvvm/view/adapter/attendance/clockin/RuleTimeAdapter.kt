/*
 * Shows a list of maps as rows of the rule-time layout, with a map's key in mTvName and its value
 * in mTvTime. A null list reaches BaseAdapter as null; otherwise toMutableList hands BaseAdapter a
 * new mutable list.
 */
package com.pelbetro.iworks.mvvm.view.adapter.attendance.clockin

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

class RuleTimeAdapter(context: Context, list: List<Map<String, String>>?)
    :BaseAdapter<Map<String,String>>(context, list?.toMutableList()){


    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_attendance_rule_time,parent,false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).apply {
                // Only the first entry in iteration order is used, so an empty map throws
                // IndexOutOfBoundsException; e.g. mapOf("Work" to "09:00") shows Work and 09:00.
                text=bean.keys.toList()[0]
            }

            itemView.findViewById<TextView>(R.id.mTvTime).apply {
                text=bean.values.toList()[0]
            }

        }

    }


}
