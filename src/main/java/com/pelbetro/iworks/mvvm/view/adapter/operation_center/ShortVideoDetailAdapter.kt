/*
 * Shows short videos one per row, each row holding its own player. On bind, the cover image is
 * shown, the row's URL is set on its ShortVideoView and the player is prepared; when the first
 * frame renders, the cover is hidden. Tapping the video toggles between paused and playing and
 * shows or hides a play icon to match. The back, share and share-setting controls call the host
 * activity, so the adapter must be hosted by ShortVideoDetailActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.aliyun.player.source.UrlSource
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ShortVideoItemBean
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ShareSettingActivity
import com.pelbetro.iworks.mvvm.view.activity.operation_center.ShortVideoDetailActivity
import com.pelbetro.iworks.widget.aliplayer.ShortVideoView
import kotlinx.android.synthetic.main.listitem_operation_center_short_video_detail.view.*

class ShortVideoDetailAdapter(
        context: Context,
        list: List<ShortVideoItemBean>?
) : BaseAdapter<ShortVideoItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = DimensionUtils.inflate3(context, R.layout.listitem_operation_center_short_video_detail, parent, false)
        return ItemViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        bean?.let {
            // A recycled row may still have its cover hidden from a previous item, so the cover is
            // made visible again before the new video renders.
            itemView.mIvCover.visibility = View.VISIBLE
            Glide.with(context)
                    .load(it.coverUrl)
                    .into(itemView.mIvCover)
            val urlSource = UrlSource()
            urlSource.uri = it.pathUrl // 设置播放源
            itemView.mVideo.setDataSource(urlSource)
            // Each bound row is prepared as soon as it is bound, not only when it is played.
            itemView.mVideo.prepare()
            itemView.mVideo.setOnRenderingStartListener {
                itemView.mIvCover.visibility = View.GONE
            }
            itemView.mVideo.setOnClickListener {
                // Only the PAUSED and PLAYING states react to taps. Taps in any other state are
                // ignored.
                when (itemView.mVideo.playState) {
                    ShortVideoView.PlayState.PAUSED -> {
                        // The play icon is hidden while the video plays and shown while it is
                        // paused.
                        itemView.mIvPlay.mIvPlay.visibility = View.GONE
                        itemView.mVideo.start()
                    }
                    ShortVideoView.PlayState.PLAYING -> {
                        itemView.mIvPlay.mIvPlay.visibility = View.VISIBLE
                        itemView.mVideo.pause()
                    }
                    else -> {
                    }
                }
            }
            itemView.mTvTitle.text = it.title
            itemView.mTvContent.text = it.summary
            itemView.mLayoutBack.setOnClickListener {
                // Throws if the adapter has no activity.
                mActivity!!.finish()
            }
            // The cast throws a ClassCastException if the host activity is not
            // ShortVideoDetailActivity.
            itemView.mLayoutShare.setOnClickListener {
                (mActivity as ShortVideoDetailActivity).share(bean)
            }
            itemView.mTvShareSetting.setOnClickListener {
                ShareSettingActivity.start(mActivity, 0)
            }
        }
    }
}
