/*
 * Binds clue rows that can be swiped open, and shows the same avatar name and content text on
 * every non-null item. A ViewBinderHelper keeps each row's open or closed swipe state while views
 * are recycled. The revealed delete button opens a confirmation dialog whose two buttons only
 * dismiss it.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import kotlinx.android.synthetic.main.listitem_crm_clue.view.*

/**
 *
 * @describe    线索适配器
 */
class ClueAdapter(context: Context, list: List<String>) : BaseAdapter<String>(context, list) {

    // Created on first bind and shared by all rows. It remembers swipe state per id string.
    private val mViewBindHelper: ViewBinderHelper by lazy { ViewBinderHelper() }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_crm_clue, viewGroup, false)!!)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val itemView = (viewHolder as ItemViewHolder).itemView
        if (null != getItem(i)) {
            // The key is the position, so a remembered swipe state stays with the position, not
            // with the item, if the list changes.
            mViewBindHelper.bind(itemView.mLayoutSwipe, i.toString())
            itemView.mLayoutAvatar.setAvatar(null, "王总")
            itemView.mTvContent.text = "通过微信认证扫码"

            itemView.mLayoutDelete.setOnClickListener {
                val dialog = TextViewDialog(context)
                // Both buttons only close the dialog, and nothing is removed from the list. The
                // right button's text colour is set from color_text_3.
                dialog.configure("删除线索",
                        "是否删除该线索?",
                        rightTextColor = DimensionUtils.getColor(context, R.color.color_text_3),
                        rightListener = View.OnClickListener { dialog.dismiss() },
                        leftListener = View.OnClickListener { dialog.dismiss() })
                dialog.show()
            }

            //点击条目不做处理
            itemView.setOnClickListener { }
        }
    }
}
