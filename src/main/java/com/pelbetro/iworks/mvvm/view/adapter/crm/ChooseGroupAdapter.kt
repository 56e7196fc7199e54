/*
 * Shows a single-choice list of customer groups and reports the tapped position to the hosting
 * ChooseGroupActivity. Row text comes from the position, not from the list's strings; the list
 * only decides how many rows exist and whether a row is bound. selectedPosition holds the one
 * checked row. A tap updates it, rebinds all rows so the old check mark is hidden, and then calls
 * selectGroup.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseGroupActivity

class ChooseGroupAdapter(context: Context, list: List<String>?) : BaseAdapter<String>(context, list) {

    /**
     * Null until the first tap, so no row starts checked.
     */
    private var selectedPosition: Int? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val data: String? = getItem(position)
        if (data != null) {
            // Positions 1 to 4 map to fixed labels, and position 0 or any position past 4 gets the
            // else label.
            itemView.findViewById<TextView>(R.id.mTvName).text =
                    when (position) {
                        1 -> "普通客户"
                        2 -> "重点客户"
                        3 -> "成交客户"
                        4 -> "其他客户"
                        else -> "未分组"
                    }
            itemView.findViewById<ImageView>(R.id.mIvSelected).visibility =
                    if (selectedPosition == null || position != selectedPosition) View.GONE else View.VISIBLE
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    selectedPosition = position
                    // Every row is rebound because the previously checked row is not tracked and
                    // must hide its mark.
                    notifyDataSetChanged()
                    (mActivity as ChooseGroupActivity).selectGroup(position)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_group, parent, false)!!)
    }
}
