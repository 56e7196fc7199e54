/*
 * Binds a breadcrumb trail of department-level names for ChooseDepartmentActivity. The last crumb
 * is the current level and is shown plain; each earlier crumb is blue with an arrow and jumps back
 * to its level when tapped.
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
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.ChooseDepartmentActivity

class ChooseDepartmentCrumbsAdapter(context: Context, list: MutableList<String>?) : BaseAdapter<String>(context, list) {
	// 创建ViewHolder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_achievement_choose_department_crumbs, parent, false)!!)
	}

	// 绑定数据
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as BaseAdapter.ItemViewHolder
		val itemView = holder.itemView
		getItem(position)?.let { itemBean ->
			itemView.findViewById<TextView>(R.id.mTvName).text = itemBean
			// With crumbs A, B, C, itemCount is 3, so only index 2 takes the grey color and hides
			// its arrow; GONE drops the arrow's space after the final name.
			if (position == itemCount - 1) {
				itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_text_2))
				itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
			} else {
				itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
				itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
			}
			itemView.findViewById<TextView>(R.id.mTvName).setOnClickListener {
				// The position is the one captured at bind time, so tapping B calls
				// popToFragment(1), while the current last crumb ignores taps; mActivity must be a
				// ChooseDepartmentActivity or the cast throws.
				if (position != itemCount - 1) (mActivity as ChooseDepartmentActivity).popToFragment(position)
			}
		}
	}
}
