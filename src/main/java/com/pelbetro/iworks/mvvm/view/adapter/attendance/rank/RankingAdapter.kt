/*
 * Renders RankInfoBean rows for an attendance ranking: the rank number in a colour by position,
 * avatar, name, a level and post line, the go-work time and a divider. onBindViewHolder copies
 * each bean field straight into its view, and getRankColor supplies the colour for the rank
 * number.
 */
package com.pelbetro.iworks.mvvm.view.adapter.attendance.rank

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.RankInfoBean
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.DinproMediumTextView

class RankingAdapter(context: Context, list: MutableList<RankInfoBean>?)
    :BaseAdapter<RankInfoBean>(context, list){


    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_attendance_ranking,parent,false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<DinproMediumTextView>(R.id.mTvNum).apply {
                text=bean.rank.toString()
                // A null rank falls back to 0 for the colour only, which lands in the default
                // branch of getRankColor.
                setTextColor(getRankColor(bean.rank?:0))
            }
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar)
                    .setAvatar(bean.avatar,bean.name)
            itemView.findViewById<TextView>(R.id.mTvName).apply {
                text=bean.name
            }

            itemView.findViewById<TextView>(R.id.mTvPost).apply {
                // Missing parts become empty around the two-space separator, e.g. levelName P3
                // with a null positionName gives "P3  "; the view is hidden only when both are
                // null or empty.
                text="${bean.levelName?:""}  ${bean.positionName?:""}"
                visibility=if (bean.levelName.isNullOrEmpty() &&bean.positionName.isNullOrEmpty()){
                    View.GONE
                }else{
                    View.VISIBLE
                }
            }
            itemView.findViewById<TextView>(R.id.mTvTime).apply {
                text=bean.goWorkTime
            }
            itemView.findViewById<View>(R.id.mVLine).apply {
                // isInRank is nullable, so null and false both hide the divider.
                visibility=if (bean.isInRank==true){
                    View.VISIBLE
                }else{
                    View.GONE
                }
            }
        }

    }

    /**
     * The top three ranks get red, orange and yellow; any other value, such as 4 or the 0 used for
     * a null rank, gets color_text_2.
     */
    private fun getRankColor(rank: Int): Int {
        return when(rank){
            1->getColor(context, R.color.color_red)
            2->getColor(context, R.color.color_orange)
            3->getColor(context, R.color.color_yellow)
            else->DimensionUtils.getColor(context, R.color.color_text_2)
        }
    }


}
