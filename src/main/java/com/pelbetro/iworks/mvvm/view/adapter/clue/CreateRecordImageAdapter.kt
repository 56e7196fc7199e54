/*
 * Shows a grid of ImageBean photos for a record being created, three to a row. An item whose key
 * is "add" acts as a placeholder tile that starts the camera instead of showing a photo. Real
 * images load through Glide from a presigned OSS URL. That URL is kept in a view tag, so rebinding
 * the same image skips the reload. Tapping a photo opens PhotoBrowseActivity over all
 * non-placeholder items. Deleting a photo removes it and appends a new placeholder when none
 * remains. Tapping the placeholder requires the host to be a CreateRecordActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.PhotoBrowseActivity
import com.pelbetro.iworks.mvvm.view.activity.clue.CreateRecordActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.griditem_clue_create_record_image.view.*

class CreateRecordImageAdapter : BaseAdapter<ImageBean> {
    constructor(context: Context, models: List<ImageBean>?) : super(
        context,
        models
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rootView = (holder as BaseAdapter.ItemViewHolder).itemView
        val model = getItem(position)
        if (model == null) {
            return
        }
        run {
            val lp = rootView.mLayoutContainer.layoutParams as LinearLayout.LayoutParams
            // Tile side is the screen width minus four 16dp gaps, split in three; for example, a
            // 1080px screen at 3x density gives (1080 - 48*4) / 3 = 296px.
            val size = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 16f) * 4) / 3
            lp.width = size
            lp.height = size
            // The column index picks the alignment: left for the first column, centered for the
            // middle and right for the last, so the three tiles spread across the row.
            lp.gravity = when (position % 3){
                1->Gravity.CENTER
                2->Gravity.RIGHT
                else->Gravity.LEFT
            }
        }
        rootView.mIvAdd.visibility = if (model.key == "add") View.VISIBLE else View.GONE
        rootView.mLayoutDelete.visibility = if (model.key == "add") View.GONE else View.VISIBLE
        // The placeholder clears both the drawable and the URL tag, so a photo later bound to this
        // recycled view is always reloaded.
        if (model.key == "add") {
            rootView.mIvImage.setImageDrawable(null)
            rootView.mIvImage.setTag(R.id.tag_image, null)
        } else {
            val lastUrl = rootView.mIvImage.getTag(R.id.tag_image)
            // Glide is called only when the view does not already hold this URL, which avoids
            // reloading the same image on rebinds.
            if (lastUrl == null || lastUrl != model.url) {
                rootView.mIvImage.setTag(R.id.tag_image, model.url)
                Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(model.url)))
                    .into(rootView.mIvImage)
            }
        }
        // The delete listener is attached even to the placeholder, whose delete layout is hidden.
        rootView.mLayoutDelete.setOnClickListener(DeleteClickListener(rootView, this, position))
        rootView.setOnClickListener(ItemClickListener(model, rootView, this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.griditem_clue_create_record_image, parent, false
            )!!
        )
        return item
    }

    private class ItemClickListener(
        private val bean: ImageBean,
        private val itemView: View,
        private val adapter: CreateRecordImageAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            if (bean.key == "add") {
                (adapter.mActivity as CreateRecordActivity).requestCamera()
                return
            }
            // The adapter position is used as the index into the filtered list, so the two line up
            // only when no placeholder comes before the tapped photo.
            PhotoBrowseActivity.start(adapter.mActivity!!, position
                    , adapter.getItems()!!.filter { it.key != "add" }.toMutableList())
        }
    }

    private class DeleteClickListener(
        private val itemView: View,
        private val adapter: CreateRecordImageAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The position removed is the one captured when this row was last bound.
            adapter.removeItem(position)
            // Put the "add" placeholder back if the list no longer has one
            var sAdd: ImageBean? = null
            adapter.getItems()?.let {
                // Scans backward from the end, where appended placeholders go, and stops at the
                // first match.
                val iterator = it.listIterator(it.size)
                while (iterator.hasPrevious()) {
                    val s = iterator.previous()
                    if (s.key == "add") {
                        sAdd = s
                        break
                    }
                }
            }
            if (sAdd == null) {
                // For example, with [A, B] and no placeholder, deleting A leaves [B], and this
                // call appends one to give [B, add].
                adapter.add(ImageBean("add", "add"))
            }
        }

    }
}
