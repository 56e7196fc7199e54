/*
 * Shows the path of nested organization levels as a row of name crumbs, one String per level in
 * list order. Every crumb except the last is blue with an arrow after it, and clicking one asks
 * the hosting OrganizationalActivity to pop back to the fragment at that index. The last crumb is
 * the current level: it is grey, has no arrow and ignores clicks.
 */
package com.pelbetro.iworks.mvvm.view.adapter.find.organizational

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.find.organizational.OrganizationalActivity

/**
 * 组织架构面包屑
 */
@Suppress("DEPRECATION")
class OrganizationalCrumbsAdapter(context: Context, list: List<String>?) : BaseAdapter<String>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            val mTvName = itemView.findViewById<TextView>(R.id.mTvName)
            val mIvArrow = itemView.findViewById<ImageView>(R.id.mIvArrow)
            mTvName.text = bean
            // With three crumbs, positions 0 and 1 get the blue, arrowed style and position 2 the
            // grey one. Both branches set the colour and the arrow so a recycled row never keeps
            // the previous crumb's style.
            if (position == itemCount - 1) {
                mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_text_2))
                mIvArrow.visibility = View.GONE
            } else {
                mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                mIvArrow.visibility = View.VISIBLE
            }
            mTvName.setOnClickListener {
                // 最后一项不可点击
                if (position != itemCount - 1) {
                    (mActivity as OrganizationalActivity).popToFragment(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_find_organizational_crumbs, parent, false)
        return BaseAdapter.ItemViewHolder(view!!)
    }
}
