/*
 * Shows the auto-reply messages of the status detail screen, one row per message. A check mark is
 * shown only when selected equals 1. Tapping a row that is not selected asks the host
 * StatusDetailActivity to select that message by id. Long-pressing any row asks the host to show a
 * delete dialog for it. Both actions cast mActivity to StatusDetailActivity, so the adapter must
 * be hosted by that activity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.StatusInfoMessageBean
import com.pelbetro.iworks.mvvm.view.activity.me.StatusDetailActivity

class StatusDetailAutoReplyAdapter : BaseAdapter<StatusInfoMessageBean> {

    constructor(context: Context, list: List<StatusInfoMessageBean>?) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            //名称
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.message
            // A null selected, or any value other than 1, hides the check mark.
            itemView.findViewById<ImageView>(R.id.mIvSelected).visibility = if (bean.selected != null && bean.selected == 1) View.VISIBLE else View.GONE
            //点击事件
            itemView.setOnClickListener {
                // Tapping the already selected row does nothing, so selectMessage is called only
                // for rows that would change.
                if (bean.selected == null || bean.selected != 1) (mActivity as StatusDetailActivity).selectMessage(bean.id)
            }
            itemView.setOnLongClickListener {
                (mActivity as StatusDetailActivity).showDeleteDialog(bean.id)
                // Returning true consumes the long press, so normal click handling does not
                // follow the delete dialog.
                true
            }
        }
    }

    /**
     * Rows are inflated from listitem_me_status_detail_auto_replay without being attached to the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BaseAdapter.ItemViewHolder(
        DimensionUtils.inflate3(context, R.layout.listitem_me_status_detail_auto_replay, parent, false)!!
    )
}
