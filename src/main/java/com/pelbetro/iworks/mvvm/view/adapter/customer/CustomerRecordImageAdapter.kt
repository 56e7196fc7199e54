/*
 * Shows a grid of record images and opens a photo browser on tap. Each bound cell loads its
 * picture with Glide from a presigned URL that OssManager builds from the bean's fileUrl, wrapped
 * in CacheKeyUrl. Tapping any cell converts the whole current item list to ImageBeans and starts
 * PhotoBrowseActivity at the tapped position.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.bean.customer.CustomerRecordDataBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.PhotoBrowseActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

class CustomerRecordImageAdapter(context: Context, list: List<CustomerRecordDataBean>?) :
    BaseAdapter<CustomerRecordDataBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)
        if (bean != null) {
            // A presigned URL is requested on each bind, not stored on the bean.
            Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.fileUrl)))
                .into(itemView.findViewById<SelectableRoundedImageView>(R.id.mIvImage))
        }

        // The click listener is set even when the bean is null, so such a cell still opens the
        // browser.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Built at tap time, in item order, so the browser's index matches position; if
                // getItems() is null, the list stays empty.
                val list = mutableListOf<ImageBean>()
                getItems()?.forEach {
                    list.add(ImageBean(it.fileKey, it.fileUrl))
                }

                // Requires mActivity to be set, or the !! throws.
                PhotoBrowseActivity.start(mActivity!!, position, list)
            }

        })
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ItemViewHolder(DimensionUtils.inflate3(context, R.layout.griditem_customer_record_image, parent, false)!!)
}
