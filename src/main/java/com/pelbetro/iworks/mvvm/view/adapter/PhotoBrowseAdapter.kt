/*
 * Shows ImageBean entries as images. Each row's url is turned into a presigned URL by OssManager,
 * wrapped in CacheKeyUrl, and loaded into the row's image view with Glide.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.listitem_photo_browse.view.*

class PhotoBrowseAdapter(context: Context, list: List<ImageBean>?) : BaseAdapter<ImageBean>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = inflate3(context, R.layout.listitem_photo_browse, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            // Runs on every bind, before the new load, because holders are reused between rows.
            itemView.mIvImage.enable()

            // The presigned URL is requested again on every bind, not stored on the bean.
            Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.url))).into(itemView.mIvImage)
        }
    }
}
