/*
 * Lists customer groups, each row with a name and a count. A tap opens GroupCustomerActivity with
 * a value picked by the row's position. A long press asks the hosting GroupActivity to show its
 * group menu for the value picked the same way. The title, the opened group and the menu each come
 * from a separate when block that maps position alike, so all three must change together to stay
 * in step.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.GroupActivity
import com.pelbetro.iworks.mvvm.view.activity.crm.GroupCustomerActivity
import kotlinx.android.synthetic.main.listitem_crm_group.view.*

class GroupAdapter(
    context: Context,
    list: List<String>?
) : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_group, parent, false)!!
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            // Position 0 is not listed, so it takes the else branch.
            itemView.mTvName.text = when (position) {
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                else -> ""
            }

            itemView.mTvCount.text = ""

            // New listeners on each bind capture the row's current position.
            itemView.setOnClickListener(GroupItemClickListener(itemView, this, position))
            itemView.setOnLongClickListener(GroupLongClickListener(itemView, this, position))
        }
    }

    private class GroupItemClickListener(
        private val itemView: View,
        private val adapter: GroupAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Uses the same position mapping as the row title in onBindViewHolder.
            GroupCustomerActivity.start(adapter.mActivity!!, when (position) {
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                else -> ""
            })
        }
    }

    private class GroupLongClickListener(
        private val itemView: View,
        private val adapter: GroupAdapter,
        private val position: Int
    ) : View.OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            // Requires the adapter to be hosted by a GroupActivity, or this cast throws.
            val activity = adapter.mActivity as GroupActivity
            val groupName = when (position) {
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                else -> ""
            }
            activity.showGroupMenu(groupName)
            // Returning true consumes the long press so the tap listener does not also open the
            // group.
            return true
        }
    }
}
