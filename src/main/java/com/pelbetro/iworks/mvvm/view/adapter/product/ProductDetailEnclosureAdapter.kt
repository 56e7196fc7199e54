/*
 * Shows a project's attachments as a list, one row per file bean, with a type icon, the file name
 * and the size in MB. Each bound row gets its own click listener holding that row's bean and
 * extension. The click converts the size to bytes and hands name, extension, size and URL to the
 * download/browse screen, using the adapter's mActivity as the starting context.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductContentFileBean
import com.pelbetro.iworks.mvvm.view.activity.DownloadBrowseActivity

/**
 * 项目详情：附件
 */
class ProductDetailEnclosureAdapter(context: Context, list: MutableList<ProductContentFileBean>?) :
    BaseAdapter<ProductContentFileBean>(context, list) {
    /**
     * Only the doc/docx, xls/xlsx, ppt/pptx and pdf extensions set an icon here, compared
     * case-sensitively against what DirectoryUtil returns; any other extension leaves the
     * ImageView untouched by this method.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let {
            // A null attachName is passed on as an empty string, so the extension lookup always
            // gets a non-null name.
            val extension = DirectoryUtil.getFileExtension(it.attachName ?: "")
            if ("doc" == extension || "docx" == extension) {
                itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.drawable.ic_word)
            }
            if ("xls" == extension || "xlsx" == extension) {
                itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.drawable.ic_excel)
            }
            if ("ppt" == extension || "pptx" == extension) {
                itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.drawable.ic_ppt)
            }
            if ("pdf" == extension) {
                itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(R.drawable.ic_pdf)
            }
            itemView.findViewById<TextView>(R.id.mTvName).text = it.attachName
            // Size is shown as stored with an "M" appended, so 2.5 displays as "2.5M" and a null
            // size displays as "nullM".
            itemView.findViewById<TextView>(R.id.mTvSize).text = "${it.size}M"
            // The listener is rebuilt on every bind, so a recycled row always opens the bean it
            // currently shows.
            itemView.setOnClickListener(EnclosureClickListener(it, extension, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.listitem_product_detail_enclosure,
                parent,
                false
            )!!
        )
    }

//region 点击
    private class EnclosureClickListener(
        private val bean: ProductContentFileBean,
        private val extension: String?,
        private val view: View,
        private val adapter: ProductDetailEnclosureAdapter,
        private val position: Int
    ) : View.OnClickListener {
        /**
         * Worked example of the byte conversion below: a size of 1.5 becomes 1.5 * 1024 * 1024 =
         * 1572864, and a null size gives 0.
         */
        override fun onClick(view: View) {
            // Rows without an attachUrl ignore the click entirely.
            if (bean.attachUrl.isNullOrEmpty()) return
            // size is given in MB, converted to bytes
            val size: Long = bean.size?.let { it.toFloat() * 1024 * 1024 }?.toLong() ?: 0
            val activity = adapter.mActivity
            DownloadBrowseActivity.launcher.start(activity, "附件", bean.attachName, extension, size, bean.attachUrl)
        }
    }
//endregion
}
