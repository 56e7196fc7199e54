/*
 * Renders a trail of level names as breadcrumbs for ChooseRangeActivity, one string per row. Every
 * crumb except the last is drawn blue with an arrow, and tapping it asks the activity to pop back
 * to that level by its position. The last crumb is the current level: it uses the secondary text
 * color and shows no arrow.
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
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity

class ChooseRangeCrumbsAdapter(context: Context, list: MutableList<String>?)
    : BaseAdapter<String>(context, list){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_range_crumbs, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val itemView = itemHolder.itemView

        getItem(position)?.let {
            itemView.findViewById<TextView>(R.id.mTvName).text = it

            // With 3 crumbs, positions 0 and 1 get blue text and a visible arrow, and position 2
            // gets neither. Both branches set both properties because a recycled view keeps
            // whatever its previous binding set.
            if (position == itemCount-1){
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_text_2))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                itemView.findViewById<ImageView>(R.id.mIvArrow).visibility = View.VISIBLE
            }

            // position is captured when the row is bound, but itemCount is read when the click
            // happens.
            itemView.findViewById<TextView>(R.id.mTvName).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The last crumb is the current level and does nothing when clicked
                    if (position != itemCount-1){
                        (mActivity as ChooseRangeActivity).popToFragment(position)
                    }
                }
            })
        }
    }
}
