/*
 * Binds operation-center notices. Headers are chosen by comparing each row with the previous one:
 * "以下是新消息" above the first unread notice after a read one, and "今天" above the first notice dated
 * today. Title, summary and cover come from operationMessageVO when present, otherwise from the
 * notice's own title and body. The cover view is hidden when there is no URL. A tap hides the red
 * dot and opens OperationCenterActivity on the tab matching objectType.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.operation_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.operation_center.OperationCenterItemBean
import com.bumptech.glide.Glide
import com.joooonho.SelectableRoundedImageView
import com.pelbetro.iworks.mvvm.view.activity.operation_center.OperationCenterActivity
import com.pelbetro.iworks.share.ShareHelper
import java.text.SimpleDateFormat

/**
 * Lists operation-center notices; a tap opens the operation center on the notice's tab. A row above the first unread notice says "以下是新消息" and the first row of today says
 * "今天", as in the other message categories.
 */
class OperationCenterAdapter(context: Context, list: MutableList<OperationCenterItemBean>?) : BaseAdapter<OperationCenterItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_message_operation_center, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        // 0 when sendTime is missing or not "yyyy-MM-dd HH:mm:ss"
        val time = parseTime(item.sendTime)
        // The first row has no predecessor, so its header depends only on its own state.
        val preItem = if (position - 1 >= 0) getItem(position - 1) else null
        // Example: read, unread, unread marks only the second row.
        val isNew = if (preItem == null) !item.isReadBoo else preItem.isReadBoo && !item.isReadBoo
        // "Today" goes on the first row in list order dated today, or on a row dated today whose
        // predecessor is not.
        val isToday = ShareHelper.isToday(time) && (preItem == null || !ShareHelper.isToday(parseTime(preItem.sendTime)))
        itemView.findViewById<LinearLayout>(R.id.mLayoutNew).visibility = if (isNew || isToday) View.VISIBLE else View.GONE
        if (isNew || isToday) {
            itemView.findViewById<TextView>(R.id.mTvNew).text = when {
                isNew && isToday -> "今天 · 以下是新消息"
                isToday -> "今天"
                else -> "以下是新消息"
            }
        }
        itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(time)
        itemView.findViewById<View>(R.id.mVRedPoint).visibility = if (item.isReadBoo) View.GONE else View.VISIBLE
        // The content's own title and summary win over the notice's title and body.
        itemView.findViewById<TextView>(R.id.mTvTitle).text = item.operationMessageVO?.title ?: item.title
        itemView.findViewById<TextView>(R.id.mTvContent).text = item.operationMessageVO?.summary ?: item.body
        val image = itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage)
        val coverUrl = item.operationMessageVO?.coverUrl
        // Because views are recycled, the visibility is set on every bind, so a row without a
        // cover never keeps an older row's image showing.
        image.visibility = if (coverUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!coverUrl.isNullOrEmpty()) {
            Glide.with(context).load(coverUrl).into(image)
        }
        // Example: objectType 2 opens tab 1; a null type or 4 falls back to tab 0. The dot is
        // hidden only on this view, and the item's isReadBoo is unchanged.
        itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
            itemView.findViewById<View>(R.id.mVRedPoint).visibility = View.GONE
            // objectType is the card the notice belongs to: 1 article, 2 short video, 3 poster
            OperationCenterActivity.start(mActivity, if ((item.objectType ?: 0) in 1..3) item.objectType!! - 1 else 0)
        }
    }

    /**
     * A new formatter is built on each call, in the default locale and time zone. A null or
     * malformed string throws, which is caught and turned into 0.
     */
    private fun parseTime(sendTime: String?): Long {
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sendTime).time
        } catch (e: Exception) {
            0L
        }
    }
}
