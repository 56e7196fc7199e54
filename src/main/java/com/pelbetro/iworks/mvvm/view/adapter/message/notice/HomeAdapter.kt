/*
 * Fills RecyclerView rows with notice items: title, optional cover image, subtitle, signature and
 * formatted send time. Covers are loaded with Glide from a presigned URL that OssManager builds
 * from the cover value, wrapped in CacheKeyUrl. A tag on the image view records which cover it was
 * last asked to show, so rebinding the same notice skips the load. A tap on the whole row goes to
 * NoticeClickListener with the bound item.
 */
package com.pelbetro.iworks.mvvm.view.adapter.message.notice

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.notice.NoticeItemBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.joooonho.SelectableRoundedImageView

class HomeAdapter(context: Context, list: List<NoticeItemBean>?) : BaseAdapter<NoticeItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_message_notice_home, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        // The red point is hidden on every bind, and nothing here shows it.
        itemView.findViewById<View>(R.id.mVRedPoint).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.mTvTitle).text = item.noticeTitle
        if (item.cover.isNullOrEmpty()) {
            itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).visibility = View.GONE
        } else {
            itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).visibility = View.VISIBLE
            // Only reload the image when the view is not already showing this cover
            val tag = itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).getTag(R.id.tag_image)
            // Rebinding a row whose tag already holds the same cover string skips Glide entirely,
            // while a different cover first replaces the tag and then loads.
            if (tag == null || tag != item.cover) {
                itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).setTag(R.id.tag_image, item.cover)
                Glide
                        .with(context)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(item.cover!!)))
                        .into(itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
            }
        }
        itemView.findViewById<TextView>(R.id.mTvContent).text = item.subtitle
        itemView.findViewById<TextView>(R.id.mTvFrom).text = item.noticeSign
        // A null sendTime is shown as time 0.
        itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(item.sendTime ?: 0L)
        itemView.setOnClickListener(NoticeClickListener(item, itemView, this, position))
    }
}
