/*
 * Binds join-company entries into rows inflated from listitem_me_join_company. Each row hides the
 * "new" badge and the time, then fills in the avatar and company name. A tag and a status label
 * are styled from the item's status value. A full bind sets all of this and attaches a click
 * handler that opens JoinCompanyDetailActivity for status 0 or 1. A bind with payloads re-applies
 * only the tag and status styling, so a row can be refreshed without touching its avatar or name.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.assistant.AssistantItemBean
import com.pelbetro.iworks.mvvm.view.activity.me.JoinCompanyDetailActivity
import com.pelbetro.iworks.widget.AvatarLayout

/**
 * getItem, context and mActivity are all inherited from BaseAdapter.
 */
class JoinCompanyAdapter : BaseAdapter<AssistantItemBean> {

    constructor(context: Context, list: MutableList<AssistantItemBean>) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // getItem can return null; in that case nothing is set and the recycled row keeps whatever
        // it showed before.
        this.getItem(position)?.let {
            itemView.findViewById<LinearLayout>(R.id.mLayoutNew).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mTvTime).visibility = View.GONE
            // The company name is passed as the AvatarLayout's last argument and is also written
            // to the company text.
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(it.avatar, null, it.businessName)
            itemView.findViewById<TextView>(R.id.mTvCompany).text = it.businessName

            // A status other than 0, 1 or 2 changes neither the tag nor the status label.
            when (it.status) {
                0 -> {
                    itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.mTvStatus).text = "查看详情"
                    itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                }
                1 -> {
                    itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvTag).setBackgroundResource(R.drawable.bg_notice_blue_tag)
                    itemView.findViewById<TextView>(R.id.mTvTag).text = "已同意"
                    itemView.findViewById<TextView>(R.id.mTvStatus).text = "进入企业"
                    itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                }
                // Status 2 shows the same text in the tag and the status label, and greys the
                // status label with color_text_4 instead of blue.
                2 -> {
                    itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.mTvTag).setBackgroundResource(R.drawable.bg_notice_gray_tag)
                    itemView.findViewById<TextView>(R.id.mTvTag).text = "已拒绝"
                    itemView.findViewById<TextView>(R.id.mTvStatus).text = "已拒绝"
                    itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_text_4))
                }
            }
            // A new listener is set on every bind and captures the item for this position, so a
            // recycled row opens the item it now shows. For status 2 the listener is attached but
            // does nothing.
            itemView.findViewById<RelativeLayout>(R.id.mLayoutContainer).setOnClickListener { _ ->
                if (it.status == 0 || it.status == 1)
                    // mActivity!! throws if the adapter was built without an activity. The last
                    // argument is always 0 here.
                    JoinCompanyDetailActivity.start(mActivity!!, it, 0)
            }
        }
    }

    /**
     * Partial bind used by RecyclerView when an item change carries a payload.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the call goes to the superclass overload; RecyclerView.Adapter's own
        // version of that overload runs the full two-argument bind above.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads)
        else {
            val itemView = (holder as ItemViewHolder).itemView
            this.getItem(position)?.let {
                // The payload contents are never read: any non-empty payload triggers this
                // refresh, and only for view type 0. The click listener from the last full bind
                // stays and still holds the item captured then.
                if (getItemViewType(position) == 0) {
                    when (it.status) {
                        0 -> {
                            itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.GONE
                            itemView.findViewById<TextView>(R.id.mTvStatus).text = "查看详情"
                            itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                        }
                        1 -> {
                            itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.mTvTag).setBackgroundResource(R.drawable.bg_notice_blue_tag)
                            itemView.findViewById<TextView>(R.id.mTvTag).text = "已同意"
                            itemView.findViewById<TextView>(R.id.mTvStatus).text = "进入企业"
                            itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                        }
                        2 -> {
                            itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
                            itemView.findViewById<TextView>(R.id.mTvTag).setBackgroundResource(R.drawable.bg_notice_gray_tag)
                            itemView.findViewById<TextView>(R.id.mTvTag).text = "已拒绝"
                            itemView.findViewById<TextView>(R.id.mTvStatus).text = "已拒绝"
                            itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(DimensionUtils.getColor(context, R.color.color_text_4))
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. The !! throws if
        // inflate3 returns null.
        val view = DimensionUtils.inflate3(context, R.layout.listitem_me_join_company, parent, false)!!
        return ItemViewHolder(view)
    }
}
