/*
 * Binds new-product notices as small product cards showing name, minimum investment, term and
 * rate. The header above a row is chosen by comparing it with the previous row, in the same way as
 * the other message lists. The click casts the host to NewProductActivity and passes it productId,
 * so the adapter works only inside that activity.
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
import com.pelbetro.iworks.bean.message.product.NewProductItemBean
import com.pelbetro.iworks.mvvm.view.activity.message.product.NewProductActivity
import com.pelbetro.iworks.share.ShareHelper
import java.text.SimpleDateFormat

/**
 * Lists new-product notices; a tap opens the product through NewProductActivity.onProductClick. A row above the first unread notice says "以下是新消息" and the first row of today says
 * "今天", as in the other message categories.
 */
class NewProductAdapter(context: Context, list: MutableList<NewProductItemBean>?) : BaseAdapter<NewProductItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_message_product_new_product, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        // 0 when sendTime is missing or not "yyyy-MM-dd HH:mm:ss"
        val time = parseTime(item.sendTime)
        // The first row has no predecessor, so its header depends only on its own state.
        val preItem = if (position - 1 >= 0) getItem(position - 1) else null
        // Example: read, unread, read, unread marks the second and fourth rows, since each unread
        // row follows a read one.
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
        itemView.findViewById<TextView>(R.id.mTvName).text = item.productName
        itemView.findViewById<TextView>(R.id.mTvMoney).text = "${ShareHelper.formatCount(item.investmentMoneyZc ?: 0)}元"
        // term is turned into months as term × 3 + 3. For example, 0 gives 3, 1 gives 6 and 3
        // gives 12; a missing term gives 3.
        itemView.findViewById<TextView>(R.id.mTvTerm).text = "${(item.term ?: 0) * 3 + 3}个月"
        // A missing rate still prints the percent sign, as "%".
        itemView.findViewById<TextView>(R.id.mTvRate).text = "${item.rate ?: ""}%"
        itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
            // Only the view loses its dot; the item's isReadBoo stays false until the list is
            // reloaded.
            itemView.findViewById<View>(R.id.mVRedPoint).visibility = View.GONE
            (mActivity as NewProductActivity).onProductClick(item.productId)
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
