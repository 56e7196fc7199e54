/*
 * Shows image beans as a three-column grid of square cells. A bean whose key is "add" is the
 * add-cell, which asks the hosting CustomerCreateRecordActivity to open the camera. Every other
 * cell loads its OSS image through Glide, has a delete button, and opens PhotoBrowseActivity. The
 * add-cell is put back whenever a delete leaves the list without one.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.PhotoBrowseActivity
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerCreateRecordActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

class CustomerCreateRecordImageAdapter(context: Context, list: List<ImageBean>)
    : BaseAdapter<ImageBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)
        // A null item binds nothing, so the recycled view keeps whatever it last showed.
        if (null == bean) {
            return
        }
        // The cell side is a third of the screen width left after four 16dp gaps. For example, a
        // 1080px screen at density 3 gives (1080 - 4*48)/3 = 296px. The cast below needs
        // mLayoutContainer's parent to be a LinearLayout.
        val containerSize = (getScreenWidth(context) - dp2px(context, 16f) * 4) / 3
        itemView.findViewById<RelativeLayout>(R.id.mLayoutContainer).also {
            val params = it.layoutParams as LinearLayout.LayoutParams
            params.width = containerSize
            params.height = containerSize
            // The column comes from the position: 0 aligns left, 1 centers and 2 aligns right, so
            // positions 3, 4 and 5 repeat the same pattern.
            params.gravity = when (position % 3) {
                1 -> Gravity.CENTER
                2 -> Gravity.RIGHT
                else -> Gravity.LEFT
            }
        }
        itemView.findViewById<ImageView>(R.id.mIvAdd).visibility = if ("add" == bean.key) View.VISIBLE else View.GONE
        itemView.findViewById<RelativeLayout>(R.id.mLayoutDelete).visibility = if ("add" == bean.key) View.GONE else View.VISIBLE

        // Clearing the tag on the add-cell makes sure a recycled view loads again when it is next
        // bound to a real image.
        if ("add" == bean.key) {
            itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).run {
                setImageDrawable(null)
                setTag(R.id.tag_image, null)
            }
        } else {
            itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage).run {
                // The tag holds the URL this view last loaded, so binding the same bean again
                // skips a new Glide request. A different URL replaces the tag and starts a load.
                val tag = getTag(R.id.tag_image)
                if (null == tag || tag != bean.url) {
                    setTag(R.id.tag_image, bean.url)
                    // The stored URL is turned into a presigned OSS URL and wrapped in CacheKeyUrl
                    // before Glide loads it.
                    Glide.with(this@CustomerCreateRecordImageAdapter.context)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.url))).into(this)
                }
            }
        }

        // After the item is removed, an "add" bean is appended if none is left, so the grid always
        // offers a way to add more images.
        itemView.findViewById<RelativeLayout>(R.id.mLayoutDelete).setOnClickListener {
            removeItem(position)

            // keep an "add" placeholder at the end of the list
            if (null == getItems()?.findLast { imageBean -> "add" == imageBean.key }) {
                add(ImageBean("add", "add"))
            }
        }

        itemView.setOnClickListener {
            if ("add" == bean.key) {
                (mActivity as CustomerCreateRecordActivity).requestCamera()
            } else {
                // The browser gets only the real images, without the add-cell, together with this
                // cell's adapter position.
                val images = getItems()!!.filter { imageBean -> "add" != imageBean.key }.toMutableList()
                PhotoBrowseActivity.start(mActivity!!, position, images)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.griditem_customer_create_record_image, parent, false)!!)
    }
}
