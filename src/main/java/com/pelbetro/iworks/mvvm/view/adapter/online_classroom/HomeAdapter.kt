/*
 * Binds online-classroom course entries into two-column grid cells, each showing a cover image, a
 * duration and a name, and opens the course detail screen with the entry's id when a cell is
 * tapped. Each cell is inflated from one grid layout, then sized from the screen width and placed
 * in a column by onBindViewHolder.
 */
package com.pelbetro.iworks.mvvm.view.adapter.online_classroom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.ClassesBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

/**
 * 线上课堂-首页-列表适配器
 */
class HomeAdapter(context: Context, data: List<ClassesBean>?)
    : BaseAdapter<ClassesBean>(context, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.griditem_online_classroom_home, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val viewItem = holder.itemView
        getItem(position)?.let {
            // Half of what is left after 36dp of total horizontal spacing; e.g. a 1080px screen at
            // density 3 gives (1080 - 108) / 2 = 486px.
            val itemWidth = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 36F)) / 2
            viewItem.findViewById<LinearLayout>(R.id.mLayoutContainer).apply {
                (layoutParams as LinearLayout.LayoutParams).let { params ->
                    params.width = itemWidth
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    // Even positions sit in the left column and odd positions in the right, e.g.
                    // position 3 is aligned right.
                    params.gravity = if (position % 2 == 0) Gravity.LEFT else Gravity.RIGHT
                }
            }
            // The stored image key is turned into a presigned URL by OssManager and wrapped in
            // CacheKeyUrl before loading, and the default image stands in while loading, on
            // failure and for a null source.
            Glide.with(context).setDefaultRequestOptions(RequestOptions().apply {
                placeholder(R.drawable.bg_default_image)
                error(R.drawable.bg_default_image)
                fallback(R.drawable.bg_default_image)
            }).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it.image))).into(viewItem.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            // Splits the duration by 60 into two zero-padded parts, e.g. 125 becomes 02:05.
            viewItem.findViewById<TextView>(R.id.mTvDuration).text = String.format("%02d:%02d", it.duration?.div(60), it.duration?.rem(60))
            viewItem.findViewById<TextView>(R.id.mTvName).text = it.name
            viewItem.setOnClickListener { _ -> ClassesDetailActivity.start(mActivity!!, it.id) }
        }
    }
}
