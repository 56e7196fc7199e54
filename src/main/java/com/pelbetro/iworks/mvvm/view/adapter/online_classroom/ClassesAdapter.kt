package com.pelbetro.iworks.mvvm.view.adapter.online_classroom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.ClassesBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

/**
 * 线上课堂-课程列表适配器: cover, name, type, chapter count and duration; a tap opens the course.
 */
class ClassesAdapter(context: Context, list: MutableList<ClassesBean>?) : BaseAdapter<ClassesBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ItemViewHolder(inflate3(context, R.layout.listitem_online_classroom_classes, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        // The same image stands in while loading, on error, and when the URL is null.
        Glide.with(context).setDefaultRequestOptions(RequestOptions().apply {
            placeholder(R.drawable.bg_default_image)
            error(R.drawable.bg_default_image)
            fallback(R.drawable.bg_default_image)
        }).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(item.image))).into(itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
        itemView.findViewById<TextView>(R.id.mTvName).text = item.name
        itemView.findViewById<TextView>(R.id.mTvType).text = item.type
        // A missing chapter count shows "共0节".
        itemView.findViewById<TextView>(R.id.mTvViewCount).text = "共${item.chapter ?: 0}节"
        // Duration is shown as minutes:seconds, so 125 gives "02:05".
        itemView.findViewById<TextView>(R.id.mTvDuration).text = String.format("%02d:%02d", item.duration?.div(60), item.duration?.rem(60))
        // The listener is set on the whole row, so any tap on it opens the course by item.id.
        itemView.setOnClickListener { ClassesDetailActivity.start(mActivity, item.id) }
    }
}
