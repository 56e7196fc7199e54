/*
 * Displays the images attached to a clue record as a grid, loading each ClueRecordDataBean's
 * fileUrl through Glide after presigning it with OssManager. Tapping any tile turns the whole
 * current item list into ImageBean pairs of fileKey and fileUrl. It then opens PhotoBrowseActivity
 * at the tapped position.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.bean.clue.ClueRecordDataBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.PhotoBrowseActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.griditem_clue_record_image.view.*

class RecordImageAdapter : BaseAdapter<ClueRecordDataBean> {
    constructor(context: Context, models: List<ClueRecordDataBean>?) : super(
        context,
        models
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rootView = (holder as BaseAdapter.ItemViewHolder).itemView
        val model = getItem(position)
        // A null item does not return early here: the image load is skipped, but the click
        // listener below is still set.
        if (model != null) {
            Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(model.fileUrl)))
                .into(rootView.mIvImage)
        }
        // A new anonymous listener is created on each bind and captures this bind's position.
        rootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val list = mutableListOf<ImageBean>()
                // The list is built at click time from the items present then, and its indices
                // match adapter positions one to one, so position selects the tapped image.
                getItems()?.forEach { list.add(ImageBean(it.fileKey, it.fileUrl)) }
                PhotoBrowseActivity.start(mActivity!!, position, list)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.griditem_clue_record_image, parent, false
            )!!
        )
        return item
    }
}
