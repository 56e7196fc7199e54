/*
 * Shows the posters of one group as image rows and, on tap, opens PosterBrowseActivity for that
 * poster. It passes the poster's path, or an empty string when the path is null, together with the
 * QR code value the adapter was built with.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.PosterDataItemBean
import com.pelbetro.iworks.mvvm.view.activity.operation_center.PosterBrowseActivity
import com.joooonho.SelectableRoundedImageView

/**
 * 运营中心-海报-详情
 */
class PosterDetailAdapter(
        context: Context,
        list: List<PosterDataItemBean>?,
        val mQrCode: String
) : BaseAdapter<PosterDataItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_operation_center_poster_detail, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val viewItem = holder.itemView
        getItem(position)?.let {
            // Loads pathUrl into the row image with no request options added here.
            Glide.with(context).load(it.pathUrl).into(viewItem.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            viewItem.setOnClickListener { _ ->
                PosterBrowseActivity.start(mActivity, it.pathUrl ?: "", mQrCode)
            }
        }
    }

}
