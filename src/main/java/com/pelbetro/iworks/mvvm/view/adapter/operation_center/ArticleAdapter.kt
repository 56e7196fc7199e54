/*
 * Binds operation-center articles into list rows showing a cover, a title, two counters and an
 * optional date, and opens the article detail screen with the article's id on tap. Each bind sets
 * every view of the recycled row, so no value from an earlier article carries over.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ArticleBean
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ArticleDetailActivity
import com.pelbetro.iworks.share.ShareHelper
import com.joooonho.SelectableRoundedImageView

/**
 * 运营中心-文章-列表适配器
 */
class ArticleAdapter(context: Context, list: List<ArticleBean>?)
    : BaseAdapter<ArticleBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_operation_center_article, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val viewItem = holder.itemView
        getItem(position)?.let {
            // The default image is shown while loading, on failure and when coverUrl is null.
            Glide.with(context).setDefaultRequestOptions(RequestOptions().apply {
                placeholder(R.drawable.bg_default_image)
                error(R.drawable.bg_default_image)
                fallback(R.drawable.bg_default_image)
            }).load(it.coverUrl).into(viewItem.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            viewItem.findViewById<TextView>(R.id.mTvTitle).text = it.title
            // timeVisited fills the hot counter and viewPerson the people counter, both shown as
            // plain numbers.
            viewItem.findViewById<TextView>(R.id.mTvHot).text = it.timeVisited.toString()
            viewItem.findViewById<TextView>(R.id.mTvPeople).text = it.viewPerson.toString()
            viewItem.findViewById<TextView>(R.id.mTvDate).apply {
                // A null or zero showTime hides the date and clears its text; otherwise the view
                // is made visible and shows the short-formatted date. Both branches set visibility
                // because a recycled row may still hold the other state.
                text = it.showTime?.takeIf { time->time != 0L }?.let { time->
                    visibility = View.VISIBLE
                    ShareHelper.formatShortDate(time)
                } ?: let { visibility = View.GONE; null }
            }
            viewItem.setOnClickListener { _ -> ArticleDetailActivity.start(mActivity!!, it.id) }
        }
    }

}
