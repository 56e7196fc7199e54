/*
 * Binds a plain list of strings, one row per string, into the mTvContent text view.
 * StatisticsMonthAdapter uses it to show the per-day detail lines inside each month row's
 * expandable area.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin

import android.content.Context
import com.alnonor.frame.extend.DimensionUtils
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

class StatisticsItemAdapter(context: Context, list: MutableList<String>?) : BaseAdapter<String>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ItemViewHolder).apply {
            getItem(position)?.let {item ->
                itemView.findViewById<TextView>(R.id.mTvContent).text = item
            }
        }
    }

    /**
     * Uses a separate item layout from the day and month rows. The !! makes a null inflation
     * result throw.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_statistics_item, parent, false)!!)
}
