/*
 * Binds staff ranking rows into a RecyclerView. Each row shows the rank number in a colour picked
 * by getRankColor, an avatar and name, an arrow and count for the change in rank, a formatted
 * amount and a percentage. A divider appears only above the first row.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementRankItemBean
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_statistics_achievement_rank.view.*
import java.text.DecimalFormat

class RankingAdapter(context: Context, list: MutableList<AchievementRankItemBean>?) : BaseAdapter<AchievementRankItemBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)

        if (null != bean) {
            itemView.mTvNum.text = bean.ranking.toString()
            // A null ranking is treated as 0 and so falls through to the default colour.
            itemView.mTvNum.setTextColor(getRankColor(bean.ranking ?: 0))
            itemView.mLayoutAvatar.setAvatar(bean.headLink, bean.staffBusinessName)
            itemView.mTvName.text = bean.staffBusinessName
            // A null change counts as 0 and hides the change indicator. Every branch sets
            // visibility, so a recycled row never keeps an earlier row's indicator.
            if ((bean.rankingChange ?: 0) == 0) {
                itemView.mLayoutDifference.visibility = View.GONE
            } else {
                if ((bean.rankingChange ?: 0) > 0) {
                    itemView.mLayoutDifference.visibility = View.VISIBLE
                    itemView.mIvDifference.setImageResource(R.drawable.ic_arrow_green_up)
                    itemView.mTvDifference.setTextColor(
                            DimensionUtils.getColor(context, R.color.color_green))
                    itemView.mTvDifference.text = Math.abs(bean.rankingChange ?: 0).toString()
                } else if ((bean.rankingChange ?: 0) < 0) {
                    itemView.mLayoutDifference.visibility = View.VISIBLE
                    itemView.mIvDifference.setImageResource(R.drawable.ic_arrow_red_down)
                    itemView.mTvDifference.setTextColor(
                            DimensionUtils.getColor(context, R.color.color_red))
                    itemView.mTvDifference.text = Math.abs(bean.rankingChange ?: 0).toString()
                }
            }
            itemView.mTvMoney.text = ShareHelper.formatMoney(bean.performance ?: 0.0)
            // The "#.##%" pattern scales by 100 with up to two decimals, so 0.5 is shown as "50%".
            itemView.mTvRate.text = DecimalFormat("#.##%").format(bean.percentage).toString()
            // Both cases are set on every bind because row views are reused at other positions.
            itemView.mVLine.visibility = if (position == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context,
                R.layout.listitem_statistics_achievement_rank, parent, false)!!)
    }

    /**
     * Ranks 1, 2 and 3 get red, orange and yellow. Every other value, including 0 and negatives,
     * gets the ordinary text colour.
     */
    private fun getRankColor(rank: Int): Int {
        return when (rank) {
            1 -> DimensionUtils.getColor(context, R.color.color_red)
            2 -> DimensionUtils.getColor(context, R.color.color_orange)
            3 -> DimensionUtils.getColor(context, R.color.color_yellow)
            else -> DimensionUtils.getColor(context, R.color.color_text_2)
        }
    }

}
