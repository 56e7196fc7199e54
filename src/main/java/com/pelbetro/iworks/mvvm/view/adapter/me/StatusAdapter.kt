/*
 * Shows a grid of status entries. A cell whose currentStatus is "1" is drawn as selected, with a
 * shadow and a selected icon background. Every cell shows the status name. Every cell except the
 * last loads its icon through a presigned OSS URL. The adapter's last position is a special entry:
 * it shows a fixed local icon, and tapping it calls clearStatus on the host StatusActivity.
 * Tapping any other cell opens StatusDetailActivity for that cell's bean.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.StatusBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.me.StatusActivity
import com.pelbetro.iworks.mvvm.view.activity.me.StatusDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.widget.ShadowContainer

class StatusAdapter (context: Context, list: List<StatusBean>?): BaseAdapter<StatusBean>(context, list){

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            val selected = bean.currentStatus == "1"

            // The shadow and the icon container's selected state follow the same flag, so both
            // change together.
            itemView.findViewById<ShadowContainer>(R.id.mLayoutShadow).setDrawShadow(selected)
            itemView.findViewById<LinearLayout>(R.id.mLayoutIcon).isSelected = selected

            // The last adapter position is matched by position alone, so it always gets this fixed
            // icon whatever bean.icon holds.
            if (position == itemCount - 1) {
                itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.drawable.ic_status_none)
            } else {
                //图片地址
                val path = bean.icon
                //判断图片地址是否有效
                if (!path.isNullOrEmpty()) {
                    // The stored icon path is turned into a presigned URL on each bind before
                    // Glide loads it.
                    val presignedUrl = OssManager.getInstance().getPresignedUrl(path!!)
                    Glide.with(context).load(CacheKeyUrl(presignedUrl)).into(itemView.findViewById<ImageView>(R.id.mIvIcon))
                }
            }

            itemView.findViewById<TextView>(R.id.mTvName).text = bean.statusName

            //点击事件
            itemView.setOnClickListener {
                // The position is captured when the cell is bound, so the tap compares that bound
                // position with the item count at the time of the tap.
                if (position == itemCount - 1) {
                    (mActivity as StatusActivity).clearStatus()
                } else {
                    // The host activity must be non-null here, and the whole bean is handed to the
                    // detail screen.
                    StatusDetailActivity.start(mActivity!!, bean, 0)
                }
            }

        }
    }

    /**
     * Each cell is inflated from griditem_me_status, and its child views are looked up by id on
     * every bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = BaseAdapter.ItemViewHolder(
        DimensionUtils.inflate3(context, R.layout.griditem_me_status, parent, false)!!
    )

}
