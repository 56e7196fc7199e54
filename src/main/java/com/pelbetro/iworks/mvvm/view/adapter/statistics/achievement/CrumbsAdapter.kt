/*
 * Binds a breadcrumb trail of names in the same way as ChooseDepartmentCrumbsAdapter. Taps are
 * reported through the mListener callback passed in, so the adapter works under any host instead
 * of one activity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

/**
 * mListener receives the zero-based index of the tapped crumb; it is not called for a crumb that
 * is last at tap time.
 */
class CrumbsAdapter(context: Context, list: MutableList<String>?, val mListener: (Int) -> Unit) : BaseAdapter<String>(context, list) {
	// 创建ViewHolder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_achievement_crumbs, parent, false)!!)
	}

	// 绑定数据
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as BaseAdapter.ItemViewHolder
		val itemView = holder.itemView
		getItem(position)?.let { itemBean ->
			itemView.findViewById<TextView>(R.id.mTvName).text = itemBean
			// The final crumb marks the current level with grey text and no arrow, while earlier
			// crumbs are blue with a visible arrow.
			if (position == itemCount - 1) {
				itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_text_2))
				itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
			} else {
				itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
				itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
			}
			itemView.findViewById<TextView>(R.id.mTvName).setOnClickListener {
				// itemCount is read at tap time, while position is fixed at bind time; with three
				// crumbs, tapping index 0 invokes mListener(0).
				if (position != itemCount - 1) mListener.invoke(position)
			}
		}
	}
}
