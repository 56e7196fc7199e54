/*
 * Binds profit notice rows in a RecyclerView, each from one ProfitItemBean. For each row it parses
 * sendTime and compares the read flag and day with the row above to decide on a section header. It
 * then fills in the amounts, status and unread dot, and wires a tap that opens the detail screen.
 * The header depends on the order of the list the adapter holds.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.product.ProfitItemBean
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitDetailActivity
import com.pelbetro.iworks.share.ShareHelper
import java.text.SimpleDateFormat

class ProfitAdapter(context: Context, list: List<ProfitItemBean>?) : BaseAdapter<ProfitItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The inflated view is asserted non-null, so a failed inflate throws here.
        return ItemViewHolder(inflate3(context, R.layout.listitem_message_product_profit, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { item ->
            var itemTime: Long = 0
            try {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                // A missing or malformed sendTime is swallowed and leaves itemTime at 0, which
                // then goes to the day check and the time formatting.
                itemTime = simpleDateFormat.parse(item.sendTime).time
            } catch (e: Exception) {
            }
            var isStartedUnreadNotice = false
            var isToday = false
            val preItem = if (position - 1 >= 0) getItem(position - 1) else null
            // The header marks the first unread item and the first item sent today
            if (preItem == null) {
                if (!item.isReadBoo) {
                    isStartedUnreadNotice = true
                }
            } else {
                // Example: read flags true, true, false, false give the unread header only at
                // index 2, where a read row is followed by an unread one.
                if (preItem.isReadBoo && !item.isReadBoo) {
                    isStartedUnreadNotice = true
                }
            }

            var preItemTime: Long = 0
            val isPreItemToday = if (preItem == null) false
            else {
                try {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    preItemTime = simpleDateFormat.parse(preItem.sendTime).time
                } catch (e: Exception) {
                }
                ShareHelper.isToday(preItemTime)
            }
            // A today row gets the header only when the row above is not also from today, so a run
            // of today's rows is labelled once at its start.
            isToday = if (ShareHelper.isToday(itemTime) && !isPreItemToday) true else false

            // Visibility is set both ways because recycled views keep whatever the previous
            // binding left.
            itemView.findViewById<LinearLayout>(R.id.mLayoutNew).visibility = if (isStartedUnreadNotice || isToday) View.VISIBLE else View.GONE
            if (isStartedUnreadNotice || isToday) {
                itemView.findViewById<TextView>(R.id.mTvNew).text = if (isStartedUnreadNotice && isToday) "今天 · 以下是新消息"
                else if (isToday) "今天"
                else "以下是新消息"
            }

            itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(itemTime)
            itemView.findViewById<View>(R.id.mVRedPoint).visibility = if (item.isReadBoo) View.GONE else View.VISIBLE

            itemView.findViewById<TextView>(R.id.mTvTitle).text = item.noticeTitle
            itemView.findViewById<TextView>(R.id.mTvName).text = item.productName
            itemView.findViewById<TextView>(R.id.mTvMoney).text = "${ShareHelper.formatCount(item.investmentMoneyZc ?: 0)}元"
            itemView.findViewById<TextView>(R.id.mTvProfit).text = "${item.paidInter ?: 0}元"
            itemView.findViewById<TextView>(R.id.mTvPrincipal).text = "${ShareHelper.formatCount(item.paidTim ?: 0)}元"
            // A null isLast counts as 0, so the principal line shows only when isLast is exactly
            // 1.
            itemView.findViewById<LinearLayout>(R.id.mLayoutPrincipal).visibility = if ((item.isLast ?: 0) == 1) View.VISIBLE else View.GONE
            // Types other than 5 and 6 set an empty status, which also clears leftover text on a
            // recycled row.
            itemView.findViewById<TextView>(R.id.mTvStatus).text = when (item.messageType) {
                5 -> "已成功"
                6 -> "三天后到账"
                else -> ""
            }

            itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
                // The dot is hidden on the view before the detail screen opens, and mActivity must
                // be set because the !! throws on null.
                itemView.findViewById<View>(R.id.mVRedPoint).visibility = View.GONE
                ProfitDetailActivity.start(mActivity!!, item.noticeId)
            }
        }
    }

}
