/*
 * Binds one month's posters as grid cells, each with an image and a title. On tap it launches
 * PosterDetailActivity with the month, the QR code value, the whole poster list and the tapped
 * position. PosterAdapter creates one instance per bound month row and passes in the month and QR
 * code.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.PosterDataItemBean
import com.pelbetro.iworks.mvvm.view.activity.operation_center.PosterDetailActivity
import com.joooonho.SelectableRoundedImageView

/**
 * 运营中心-海报-月份适配器
 */
class PosterItemAdapter(
        context: Context,
        list: List<PosterDataItemBean>?,
        val mMonth: String,
        val mQrCode: String
) : BaseAdapter<PosterDataItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.griditem_operation_center_poster, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val viewItem = holder.itemView
        getItem(position)?.let {
            // All three drawables are set to null, so the cell shows no image while loading, on
            // failure or for a null pathUrl.
            Glide.with(context).setDefaultRequestOptions(RequestOptions().apply {
                placeholder(null)
                error(null)
                fallback(null)
            }).load(it.pathUrl).into(viewItem.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            viewItem.findViewById<TextView>(R.id.mTvTitle).text = it.title
            viewItem.setOnClickListener {
                // The full list is passed along with the index of the tapped cell; e.g. tapping
                // the third cell passes position 2.
                PosterDetailActivity.Launcher.launch(mActivity, mMonth, mQrCode, getItems()!!, position)
            }
        }
    }

}
