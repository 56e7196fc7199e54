/*
 * Shows a grid of feedback images held as String keys, plus a placeholder item equal to "add" that
 * acts as the add-picture cell. Real keys are turned into presigned URLs by OssManager and loaded
 * with Glide. Tapping the "add" cell asks FeedbackActivity for the camera. Deleting an image
 * removes it from the adapter and appends an "add" cell if none is left.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.me.FeedbackActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.joooonho.SelectableRoundedImageView

class FeedbackAdApter(context: Context, list: MutableList<String>) : BaseAdapter<String>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {    // 绑定项布局
        val view = (holder as ItemViewHolder).itemView    // 获取项布局

        // 获取数据项对象
        val data = getItem(position)
        data?.let {
            // The "add" cell shows only the add icon and the other cells only the delete icon.
            // INVISIBLE rather than GONE keeps both icons' space so every cell lays out the same,
            // and an invisible delete icon cannot be tapped.
            view.findViewById<ImageView>(R.id.mIvAdd).visibility = if (it == "add") View.VISIBLE else View.INVISIBLE    // 设置项布局中的可见性
            view.findViewById<ImageView>(R.id.mIvDelete).visibility = if (it != "add") View.VISIBLE else View.INVISIBLE    // 设置项布局中的可见性

            if (it == "add") {
                // Clearing the drawable stops a recycled view from still showing the image of the
                // item it held before.
                view.findViewById<SelectableRoundedImageView>(R.id.mIvImage).setImageDrawable(null)
            } else {
                // The key is signed on every bind, so each rebind asks OssManager for a URL again.
                val imageUrl = CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it))    // 获取图片URL
                Glide.with(context).load(imageUrl).into(view.findViewById<SelectableRoundedImageView>(R.id.mIvImage))    // 设置项布局中的图片
            }

            view.findViewById<ImageView>(R.id.mIvDelete).setOnClickListener(DeleteClickListener(view, this, position))

            view.setOnClickListener(FeedbackItemClickListener(it, view, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {    // 创建项布局
        val view = DimensionUtils.inflate3(context, R.layout.griditem_me_feedback, parent, false)!!
        return ItemViewHolder(view)    // 返回项布局
    }

    private class FeedbackItemClickListener(private val value: String, private val itemView: View, private val adapter: FeedbackAdApter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // Only the placeholder reacts to taps, and the cast fails unless mActivity is a
            // FeedbackActivity.
            if (value == "add") {
                (adapter.mActivity as FeedbackActivity).requestCamera()
            }
        }
    }

    private class DeleteClickListener(private val itemView: View, private val adapter: FeedbackAdApter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // position is the index captured when the row was bound, so it matches the right item
            // only if no other change has shifted the items since then.
            adapter.removeItem(position)

            var hasAdd = false
            val items = adapter.getItems()
            // If getItems returns null, hasAdd stays false and "add" is appended anyway.
            items?.let {
                // The scan runs from the end. For example, deleting "a" from ["a","b"] leaves
                // ["b"], no "add" is found, and one is appended to give ["b","add"]; deleting "a"
                // from ["a","add"] leaves ["add"] unchanged.
                val iterator = items.listIterator(items.size)    // 创建项列表迭代器（逆序）
                while (iterator.hasPrevious()) {    // 遍历项列表
                    val item = iterator.previous()    // 获取项
                    if (item == "add") {
                        hasAdd = true
                        break
                    }
                }
            }
            if (!hasAdd) adapter.add("add")
        }
    }
}
