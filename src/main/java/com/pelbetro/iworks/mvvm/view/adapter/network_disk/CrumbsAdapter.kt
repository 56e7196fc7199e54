/*
 * Shows a breadcrumb trail of folder names, one string per row, with the last row as the current
 * folder. Earlier rows are styled as links with an arrow. When tapped, they ask the hosting
 * NetworkDiskActivity or MoveActivity to pop back to the fragment at that row's index.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.network_disk.MoveActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity

class CrumbsAdapter(context: Context, list: MutableList<String>?) : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_network_disk_crumbs, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { item ->
            itemView.findViewById<TextView>(R.id.mTvName).text = item
            // Both branches set the colour and the arrow because recycled rows would otherwise
            // keep their previous styling.
            if (position == itemCount - 1) {
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(getColor(context, R.color.color_text_2))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(getColor(context, R.color.color_blue))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.mTvName).setOnClickListener {
                // The last crumb is the current folder, so only earlier ones navigate
                if (position != itemCount - 1) {
                    // Hosts other than these two activities get no navigation from a tap.
                    if (mActivity is NetworkDiskActivity) {
                        (mActivity as NetworkDiskActivity).run {
                            popToFragment(position)
                        }
                    }
                    if (mActivity is MoveActivity) {
                        (mActivity as MoveActivity).run {
                            popToFragment(position)
                        }
                    }
                }
            }
        }
    }

}
