package com.pelbetro.iworks.mvvm.view.adapter.home.worktop

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

/**
 * Item adapter for the added worktop entries; each Data row supplies its own drawable resource id
 * and name, and the base adapter gets no list at construction.
 */
class EditAddedAdapter protected constructor(context: Context) : BaseAdapter<EditAddedAdapter.Data>(context, null) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {    // 绑定项布局
        val view = (holder as ItemViewHolder).itemView    // 获取项布局

        // 获取数据项对象
        val data = getItem(position)
        data?.let {
            val icon = it.icon
            view.findViewById<ImageView>(R.id.mIvIcon).setImageResource(icon)    // 设置项布局中的图标

            val name = it.name
            view.findViewById<TextView>(R.id.mTvName).text = name    // 设置项布局中的名称

            val ivDelete = view.findViewById<ImageView>(R.id.mIvDelete)
            // The delete icon gets a shared listener that does nothing, so tapping it neither
            // removes the item nor changes the list.
            ivDelete.setOnClickListener(NoOpClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {    // 创建项布局
        val view = DimensionUtils.inflate3(context, R.layout.listitem_home_worktop_edit_added, parent, false)!!
        return ItemViewHolder(view)    // 返回项布局
    }

    /**
     * icon must be a drawable resource id, since it is passed straight to setImageResource; a null
     * name shows an empty label.
     */
    data class Data(var icon: Int, var name: String?)

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }
}
