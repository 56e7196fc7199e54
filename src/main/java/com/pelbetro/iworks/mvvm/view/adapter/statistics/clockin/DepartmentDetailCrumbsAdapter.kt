/*
 * Shows a list of breadcrumb strings for DepartmentDetailActivity, in which the last item is the
 * current level. Binding gives the last crumb color_text_5 and no arrow, and gives every earlier
 * crumb color_blue and an arrow. Each crumb's text gets a CrumbClickListener, which asks the
 * hosting DepartmentDetailActivity to pop back to the tapped crumb's index.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.DepartmentDetailActivity

class DepartmentDetailCrumbsAdapter(context: Context, list: MutableList<String>?)
    : BaseAdapter<String>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_clockin_department_detail_crumbs, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val crumb = getItem(position)
        if (crumb != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = crumb
            // Styling uses itemCount at bind time, so after crumbs are added or removed the former
            // last row must be rebound to gain or lose its arrow; with [A, B, C] only C, at index
            // 2, gets color_text_5.
            if (position == itemCount - 1) {
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_text_5))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(R.id.mTvName).setOnClickListener(CrumbClickListener(itemView, this, position))
        }
    }

    private class CrumbClickListener(
            private val itemView: View,
            private val adapter: DepartmentDetailCrumbsAdapter,
            private val position: Int
    ) : View.OnClickListener {

        // Tapping any crumb but the last one goes back to that level
        override fun onClick(v: View?) {
            // position is fixed at bind, but itemCount is read at tap time, so with [A, B, C]
            // tapping A calls popToLevel(0); mActivity must be a DepartmentDetailActivity or the
            // cast throws.
            if (position != adapter.itemCount - 1) {
                (adapter.mActivity as DepartmentDetailActivity).popToLevel(position)
            }
        }
    }
}
