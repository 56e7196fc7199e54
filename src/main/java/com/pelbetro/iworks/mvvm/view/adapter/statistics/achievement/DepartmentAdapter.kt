/*
 * Binds rows of the department statistics layout: a name with an optional avatar, a money amount
 * formatted by ShareHelper.formatMoney, and a rate text.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.DinproMediumTextView

/**
 * 部门适配器
 */
class DepartmentAdapter protected constructor(context: Context) : BaseAdapter<String>(context, null) {
	// 创建ViewHolder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_achievement_department, parent, false)!!)
	}

	// 绑定数据
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as ItemViewHolder
		val itemView = holder.itemView
		// When getItem yields null, the row keeps whatever a recycled holder last showed.
		getItem(position)?.let { itemBean ->
			// 头像与名字
			if (position < 3) {
				// The first three rows (positions 0, 1 and 2) hide the avatar layout, leaving only
				// the name.
				itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.GONE
				itemView.findViewById<TextView>(R.id.mTvName).text = "销售部"
			} else {
				// Every later row sets the avatar to VISIBLE again, because a recycled holder may
				// still carry GONE from one of the first three rows.
				itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.VISIBLE
				itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(null, "张三")
				itemView.findViewById<TextView>(R.id.mTvName).text = "张三"
			}
			// 金额
			itemView.findViewById<DinproMediumTextView>(R.id.mTvMoney).text = ShareHelper.formatMoney(135410.0)
			// 占比
			itemView.findViewById<TextView>(R.id.mTvRate).text = "10%"
		}
	}
}
