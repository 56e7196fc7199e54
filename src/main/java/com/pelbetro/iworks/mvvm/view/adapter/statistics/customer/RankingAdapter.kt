package com.pelbetro.iworks.mvvm.view.adapter.statistics.customer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

/**
 * 客户统计排行: one row per name, numbered from 1 in list order.
 */
class RankingAdapter(context: Context, list: List<String>?) : BaseAdapter<String>(context, list?.toMutableList()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_customer_rank, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val name = getItem(position) ?: return
        itemView.findViewById<TextView>(R.id.mTvNum).text = (position + 1).toString()
        itemView.findViewById<TextView>(R.id.mTvName).text = name
    }
}
