/*
 * Binds team ranking rows from AchievementTeamRankBean: an avatar when a head link exists, the
 * team name, the performance amount formatted by ShareHelper.formatMoney, and the team's share as
 * a percentage.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamRankBean
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.DinproMediumTextView

import java.text.DecimalFormat

/**
 * 团队排行适配器
 */
class DepartmentRankAdapter(context: Context, list: MutableList<AchievementTeamRankBean>?) : BaseAdapter<AchievementTeamRankBean>(context, list) {
	// 创建ViewHolder
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_statistics_achievement_department_rank, parent, false)!!)
	}

	// 绑定数据
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		holder as ItemViewHolder
		val itemView = holder.itemView
		getItem(position)?.let { itemBean ->
			// 头像与名字
			when {
				// An empty or null headLink hides the avatar entirely; the else branch must reset
				// it to VISIBLE because recycled holders keep the GONE state.
				itemBean.headLink.isNullOrEmpty() -> {
					itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.GONE
				}
				else -> {
					itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).visibility = View.VISIBLE
					itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(itemBean.headLink, itemBean.dsName)
				}
			}
			itemView.findViewById<TextView>(R.id.mTvName).text = itemBean.dsName
			// 金额
			itemView.findViewById<DinproMediumTextView>(R.id.mTvMoney).text = ShareHelper.formatMoney(itemBean.teamPerformance ?: 0.00)
			// 占比
			itemView.findViewById<TextView>(R.id.mTvRate).text = DecimalFormat("#.##%").format(itemBean.percentage)
		}
	}
}
