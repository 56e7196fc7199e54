/*
 * Fills RecyclerView rows with network-disk messages: send time, title and body. Each bind
 * compares the item with the one at the previous position to pick a header. The header is a
 * new-messages divider where unread items begin, a today label on an item sent today whose
 * predecessor was not, or both joined. Send times are parsed from yyyy-MM-dd HH:mm:ss text, and a
 * tap on the row's container goes to NetworkDiskClickListener.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.network_disk.NetworkDiskItemBean
import com.pelbetro.iworks.share.ShareHelper
import java.text.SimpleDateFormat

class NetworkDiskAdapter(context: Context, list: List<NetworkDiskItemBean>?) : BaseAdapter<NetworkDiskItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
                DimensionUtils.inflate3(context, R.layout.listitem_message_network_disk, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        // Stays 0 if sendTime fails to parse, and that 0 feeds both the today check and the time
        // label.
        var create = 0L
        try {
            create =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.sendTime).time
        } catch (e: Exception) {
        }
        val lastItem: NetworkDiskItemBean? = if (position - 1 >= 0) getItem(position - 1) else null
        // A "new messages" divider goes above the first unread item that follows a read one
        val hasNew = if (lastItem == null) !item.isReadBoo else lastItem.isReadBoo && !item.isReadBoo
        // False for the first row, so position 0 gets the today label whenever it was sent today.
        val hasToday = if (lastItem == null) false else {
            var lastDate = 0L
            try {
                lastDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastItem.sendTime).time
            } catch (e: Exception) {
            }
            ShareHelper.isToday(lastDate)
        }
        val showToday = ShareHelper.isToday(create) && !hasToday
        // Set on every bind so a recycled row drops an old header.
        itemView.findViewById<LinearLayout>(R.id.mLayoutNew).visibility = if (hasNew || showToday) View.VISIBLE else View.GONE
        if (hasNew || showToday) {
            itemView.findViewById<TextView>(R.id.mTvNew).text = when {
                // A read item from yesterday followed by an unread one from today makes both flags
                // true.
                hasNew && showToday -> "今天 · 以下是新消息"
                showToday -> "今天"
                else -> "以下是新消息"
            }
        }
        itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(create)
        itemView.findViewById<TextView>(R.id.mTvTitle).text = item.title
        itemView.findViewById<TextView>(R.id.mTvContent).text = item.body
        itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener(NetworkDiskClickListener(itemView, this, position))
    }
}
