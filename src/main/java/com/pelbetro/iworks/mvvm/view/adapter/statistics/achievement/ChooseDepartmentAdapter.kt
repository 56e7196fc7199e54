/*
 * Shows one level of a department tree as a pickable list whose selection lives in the hosting
 * ChooseDepartmentActivity and is matched by id. Leaf rows toggle that selection, while rows with
 * children push a ChooseDepartmentFragment one level deeper.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementDepartmentItemBean
import com.pelbetro.iworks.mvvm.view.activity.statistics.achievement.ChooseDepartmentActivity
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.ChooseDepartmentFragment

class ChooseDepartmentAdapter(context: Context, list: MutableList<AchievementDepartmentItemBean>?) : BaseAdapter<AchievementDepartmentItemBean>(context, list) {
	// 创建ViewHolder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_achievement_choose_department, parent, false)!!)
	}

	// 绑定数据
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as BaseAdapter.ItemViewHolder
		val itemView = holder.itemView
		getItem(position)?.let { itemBean ->
			itemView.findViewById<TextView>(R.id.mTvName).text = itemBean.depName
			// 选中状态
			with(mActivity as ChooseDepartmentActivity) {
				if (getSelectedDepartment().id == itemBean.id) {
					itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_choose_blue)
				} else {
					itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_choose_gray)
				}
			}
			// The arrow shows only for a non-null, non-empty childList; INVISIBLE rather than GONE
			// keeps its space in the layout.
			itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = itemBean.childList?.let { if (it.isNotEmpty()) View.VISIBLE else View.INVISIBLE } ?: View.INVISIBLE
			itemView.findViewById<LinearLayout>(R.id.mLayoutSelected).setOnClickListener {
				// Tapping the current selection clears it by storing a fresh empty bean; tapping
				// any other row selects that row.
				with(mActivity as ChooseDepartmentActivity) { if (getSelectedDepartment().id == itemBean.id) this.setSelectedDepartment(AchievementDepartmentItemBean()) else this.setSelectedDepartment(itemBean) }
				// A full refresh is needed because the previously checked row may be anywhere in
				// the list.
				notifyDataSetChanged()
			}
			itemView.setOnClickListener {
				if (itemBean.childList.isNullOrEmpty()) {
					// A leaf row reuses the check-area listener, so tapping anywhere on it toggles
					// the same selection.
					itemView.findViewById<LinearLayout>(R.id.mLayoutSelected).performClick()
				} else {
					// Rows with children open a new level titled with depName, or with an empty
					// title when depName is null.
					with(mActivity as ChooseDepartmentActivity) { pushFragment(itemBean.depName
							?: "", ChooseDepartmentFragment.newInstance(itemBean.childList)) }
				}
			}
		}
	}
}
