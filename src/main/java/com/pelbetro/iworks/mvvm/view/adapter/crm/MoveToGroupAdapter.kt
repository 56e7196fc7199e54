/*
 * Shows a single-choice list of groups. A tap stores the row's position as selectedPosition,
 * redraws so only that row shows its check icon, and passes the position to the hosting
 * MoveToGroupActivity through selectGroup.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.MoveToGroupActivity
import kotlinx.android.synthetic.main.listitem_crm_move_to_group.view.*

class MoveToGroupAdapter : BaseAdapter<String> {

    // Null means nothing is picked yet. No position equals null, so no row shows the icon before
    // the first tap.
    private var selectedPosition: Int? = null

    constructor(context: Context, list: List<String>) : super(context, list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(
            context,
            R.layout.listitem_crm_move_to_group,
            parent,
            false
        )
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val model = getItem(position)
        if (model != null) {
            //{{--分组名称--}}
            view.mTvName.text = when (position) {
                1 -> ""
                2 -> ""
                3 -> ""
                4 -> ""
                else -> ""
            }
            //{{--图标--}}
            view.mIvSelected.visibility = if (position == selectedPosition) View.VISIBLE else View.GONE
            //{{--点击事件--}}
            view.setOnClickListener {
                // Replaces any earlier choice instead of toggling it. Tapping the same row again
                // sends the same position to the activity again.
                selectedPosition = position
                // Redraws every row so the previous row's icon is hidden.
                notifyDataSetChanged()
                (mActivity as MoveToGroupActivity).selectGroup(position)
            }
        }
    }
}
