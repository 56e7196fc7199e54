/*
 * Binds clue message rows, each showing the sender's avatar and name, the body, a formatted send
 * time and a red dot when unread. Above some rows a divider label is shown, decided by comparing
 * the row with the previous item. One part of the label marks where read items give way to unread
 * ones. The other part marks the first row sent today after a row that was not sent today. Both
 * sendTime values are parsed with the same pattern. Tapping the row's container opens
 * DetailActivity for the sender's userId.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.clue

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.clue.ClueItemBean
import com.pelbetro.iworks.mvvm.view.activity.clue.DetailActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.AvatarLayout
import java.text.SimpleDateFormat

class ClueAdapter(context: Context, list: List<ClueItemBean>?): BaseAdapter<ClueItemBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            //是否新一天数据
            var newTime: Long = 0
            var todayNew = false
            var todayFirst = false
            try {
                val newTimeDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.sendTime)
                newTime = newTimeDate.time
            } catch (e: Exception) {
            }

            // The first row has no previous item, so oldBean is null there.
            val oldBean = if (position - 1 >= 0) getItem(position - 1) else null
            // With a previous item, this is true only when that item is read and this one is not.
            // Example: read then unread gives true, and unread then unread gives false. Without a
            // previous item, an unread first row gives true.
            todayNew = oldBean?.run { this.isReadBoo && !bean.isReadBoo } ?: !bean.isReadBoo

            if (oldBean != null) {
                var oldTime: Long = 0
                try {
                    val oldTimeDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oldBean.sendTime)
                    oldTime = oldTimeDate.time
                } catch (e: Exception) {
                }
                // For now todayFirst holds whether the previous row was sent today. It is
                // overwritten just below.
                todayFirst = ShareHelper.isToday(oldTime)
            }

            // Example: previous yesterday and current today gives true. Both today gives false. A
            // first row sent today gives true.
            todayFirst = ShareHelper.isToday(newTime) && !todayFirst

            itemView.findViewById<LinearLayout>(R.id.mLayoutNew).visibility = if (todayNew || todayFirst) View.VISIBLE else View.GONE
            // Both flags true show the combined label. Only todayFirst shows the today label. Only
            // todayNew shows the new-messages label.
            if (todayNew || todayFirst) {
                if (todayNew && todayFirst) {
                    itemView.findViewById<TextView>(R.id.mTvNew).text = "今天 · 以下是新消息"
                } else if (todayFirst) {
                    itemView.findViewById<TextView>(R.id.mTvNew).text =  "今天"
                } else {
                    itemView.findViewById<TextView>(R.id.mTvNew).text =  "以下是新消息"
                }
            }
            // The red dot is tied only to this row's read flag, not to the divider logic.
            itemView.findViewById<View>(R.id.mVRedPoint).visibility = if (!bean.isReadBoo) View.VISIBLE else View.GONE
            //时间
            itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(newTime)

            //头像
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(bean.avatar, bean.name, textSize = 9f)

            //姓名
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.name
            //内容
            itemView.findViewById<TextView>(R.id.mTvContent).text = bean.body

            // Only the container reacts to taps. The host activity must be non-null, and the
            // sender's userId is passed with 0 as the last argument.
            itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
                DetailActivity.start(mActivity!!, bean.userId, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BaseAdapter.ItemViewHolder(
        DimensionUtils.inflate3(context, R.layout.listitem_message_clue, parent, false)!!
    )

}
