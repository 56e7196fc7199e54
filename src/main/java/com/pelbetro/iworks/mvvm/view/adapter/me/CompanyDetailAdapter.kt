/*
 * Lists company-detail rows: each row's label comes from its position, and the text beside it is
 * the String item itself. The list must therefore hold its values in the order the labels expect.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

class CompanyDetailAdapter(context: Context, list: MutableList<String>) : BaseAdapter<String>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {    // 绑定项布局
        val view = (holder as ItemViewHolder).itemView    // 获取项布局

        // 获取数据项对象
        val data = getItem(position)
         data?.let {
            val name: String
            // Positions 0 to 3 get fixed labels; a fifth or later item is still shown, but with an
            // empty label.
            when (position) {
                0 -> {
                    name = "团队内名字"
                }
                1 -> {
                    name = "工号"
                }
                2 -> {
                    name = "部门"
                }
                3 -> {
                    name = "入职时间"
                }
                else -> {
                    name = ""
                }
            }
            view.findViewById<TextView>(R.id.mTvName).text = name    // 设置项布局中的名称

            val content = it    // 获取内容
            view.findViewById<TextView>(R.id.mTvContent).text = content    // 设置项布局中的内容

            // The shared layout carries an arrow, which is hidden on every row; this adapter sets
            // no click handling.
            view.findViewById<ImageView>(R.id.mIvArrow).visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {    // 创建项布局
        val view = DimensionUtils.inflate3(context, R.layout.listitem_me_company_detail, parent, false)!!
        return ItemViewHolder(view)    // 返回项布局
    }
}
