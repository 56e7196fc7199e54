/*
 * Binds each category row and keeps openTypes, a set of message types whose pin/remove row is
 * showing. Open state is keyed by type, not position, so it follows the category if rows are
 * reordered. Long press toggles a type in the set and rebinds that row. Pin and remove are handed
 * to MessageFragment, which can close the row again through closeSwipe. A bind whose payloads
 * include "changeCount" redraws only the unread badge. Any other bind sets the whole row and its
 * listeners.
 */
package com.pelbetro.iworks.mvvm.view.adapter.home.message

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.Message
import com.pelbetro.iworks.mvvm.view.activity.message.assistant.AssistantActivity
import com.pelbetro.iworks.mvvm.view.activity.message.clue.ClueActivity
import com.pelbetro.iworks.mvvm.view.activity.message.network_disk.NetworkDiskActivity
import com.pelbetro.iworks.mvvm.view.activity.message.notice.NoticeActivity
import com.pelbetro.iworks.mvvm.view.activity.message.online_classroom.OnlineClassroomActivity
import com.pelbetro.iworks.mvvm.view.activity.message.operation_center.OperationCenterActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.AppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.NewProductActivity
import com.pelbetro.iworks.mvvm.view.activity.message.product.ProfitActivity
import com.pelbetro.iworks.mvvm.view.fragment.home.MessageFragment
import com.pelbetro.iworks.share.ShareHelper

/**
 * The inbox: one row per message category with its latest text, time and unread count. A tap opens
 * the category's screen with request code 0, so MessageFragment.onActivityResult refreshes that
 * row's count; a long press opens the row's pin/remove actions.
 */
class MessageAdapter(context: Context, private val fragment: MessageFragment, list: MutableList<Message>) : BaseAdapter<Message>(context, list) {

    /**
     * Types whose action row is open.
     */
    private val openTypes = mutableSetOf<Int?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // inflate3 is asserted non-null; a null result throws here.
        return ItemViewHolder(inflate3(context, R.layout.listitem_home_message, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // "changeCount" redraws only the unread count
        if (payloads.contains("changeCount")) {
            getItem(position)?.let { bindCount(holder.itemView, it) }
        } else {
            // An empty payload list or any other payload takes the full bind.
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val message = getItem(position) ?: return
        itemView.findViewById<TextView>(R.id.mTvTitle).text = message.title
        // The latest text wins; the subtitle shows only when there is none.
        itemView.findViewById<TextView>(R.id.mTvContent).text = message.text ?: message.subtitle
        // A missing or non-positive sendTime leaves the time blank instead of formatting 0.
        itemView.findViewById<TextView>(R.id.mTvTime).text = if ((message.sendTime ?: 0L) > 0L) ShareHelper.formatMessageTime(message.sendTime!!) else ""
        bindCount(itemView, message)
        itemView.findViewById<LinearLayout>(R.id.mLayoutActions).visibility = if (openTypes.contains(message.type)) View.VISIBLE else View.GONE
        itemView.findViewById<TextView>(R.id.mTvTop).text = if (message.isTop == 1) "取消置顶" else "置顶"

        // Listeners are set again on every full bind, so they always capture the message now in
        // this row.
        itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnClickListener {
            openCategory(message.type)
        }
        itemView.findViewById<LinearLayout>(R.id.mLayoutContainer).setOnLongClickListener {
            // remove returns false when the type was not open, so one long press opens the row and
            // the next closes it.
            if (!openTypes.remove(message.type)) {
                openTypes.add(message.type)
            }
            // position is the one captured at bind time.
            notifyItemChanged(position)
            // Returning true consumes the long press, so the click listener does not also open the
            // category.
            true
        }
        itemView.findViewById<TextView>(R.id.mTvTop).setOnClickListener {
            fragment.toggleTop(message)
        }
        itemView.findViewById<TextView>(R.id.mTvRemove).setOnClickListener {
            fragment.updateMessage(message)
        }
    }

    private fun bindCount(itemView: View, message: Message) {
        val count = message.notReadCount ?: 0
        val countView = itemView.findViewById<TextView>(R.id.mTvCount)
        countView.visibility = if (count > 0) View.VISIBLE else View.GONE
        // Example: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
        countView.text = if (count > 99) "99+" else count.toString()
    }

    /**
     * Closes the action row of the category with this type.
     */
    fun closeSwipe(type: Int?) {
        if (openTypes.remove(type)) {
            // The row's position is not tracked, so every row is redrawn; nothing is redrawn when
            // the type was not open.
            notifyDataSetChanged()
        }
    }

    /**
     * Opens the screen of a message category, the same type -> screen mapping the push routers use
     * (1 notices, 2 assistant, 3 new products, 4 appointments, 5 profits, 7 online classroom,
     * 8 network disk, 9 operation center) plus 10 for clue notices.
     */
    private fun openCategory(type: Int?) {
        // Types not listed here, such as 6 or null, do nothing on tap.
        when (type) {
            1 -> NoticeActivity.start(mActivity, fragment, type, 0)
            2 -> AssistantActivity.start(mActivity, fragment, type, 0)
            3 -> NewProductActivity.start(mActivity, fragment, type, 0)
            4 -> AppointmentActivity.start(mActivity, fragment, type, 0)
            5 -> ProfitActivity.start(mActivity, fragment, type, 0)
            7 -> OnlineClassroomActivity.start(mActivity, fragment, type, 0)
            8 -> NetworkDiskActivity.startActivity(mActivity, fragment, type, 0)
            9 -> OperationCenterActivity.startForResult(mActivity, fragment, type, 0)
            10 -> ClueActivity.start(mActivity, fragment, type, 0)
        }
    }
}
