/*
 * Binds short-video items into a two-column grid: onCreateViewHolder inflates each cell, and
 * onBindViewHolder sizes the cover container from the screen width, loads the cover with Glide and
 * fills in the title and counters. A tap on a cell opens ShortVideoDetailActivity with the
 * adapter's whole item list, the clicked position and the paging and sort state read from
 * mFragment, so the detail screen can start at that video.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ShortVideoItemBean
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ShortVideoDetailActivity
import com.pelbetro.iworks.mvvm.view.fragment.operation_center.ShortVideoFragment
import kotlinx.android.synthetic.main.griditem_operation_center_short_video.view.*

class ShortVideoAdapter(
        context: Context,
        val mFragment: ShortVideoFragment,
        list: List<ShortVideoItemBean>?
) : BaseAdapter<ShortVideoItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = DimensionUtils.inflate3(context, R.layout.griditem_operation_center_short_video, parent, false)
        // Throws if inflate3 returns null.
        return ItemViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        bean?.let {
            // two columns sharing the screen width minus 40dp, cover ratio 167:264
            val itemWidth = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 40f)) / 2
            // Worked example: a 1080px-wide screen at density 3 gives (1080 - 120) / 2 = 480px
            // wide, and 480 * 264 / 167 = 758.7, truncated to 758px high.
            val itemHeight = (itemWidth.toFloat() * 264 / 167).toInt()
            val layoutParams = itemView.mLayoutContainer.layoutParams as LinearLayout.LayoutParams
            layoutParams.let {
                it.width = itemWidth
                it.height = itemHeight
                // Even positions lean left and odd positions lean right, which matches a
                // two-column grid where even positions fall in the left column.
                it.gravity = if (position % 2 == 0) Gravity.LEFT else Gravity.RIGHT
            }
            // With null placeholder, error and fallback drawables, the ImageView shows nothing
            // while loading, on failure or for a null URL; these options are applied as defaults
            // on the request manager from Glide.with(context).
            val options = RequestOptions()
            options.placeholder(null as Drawable?)
            options.error(null as Drawable?)
            options.fallback(null as Drawable?)
            Glide.with(context)
                    .applyDefaultRequestOptions(options)
                    .load(it.coverUrl)
                    .into(itemView.mIvImage)
            itemView.mTvTitle.text = it.title
            itemView.mTvHot.text = it.timeVisited.toString()
            itemView.mTvPeople.text = it.viewPerson.toString()
            itemView.setOnClickListener {
                // Throws if the adapter's list is null.
                ShortVideoDetailActivity.start(mActivity, getItems()!!, mFragment.isLastPage(), mFragment.getPageNum(), mFragment.getSortByValue(), position)
            }
        }
    }
}
