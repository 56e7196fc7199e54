/*
 * Binds a fixed set of worktop entries not yet added: each row's icon and label come from the row
 * position alone, and the String item only has to be non-null for the row to be filled. The base
 * adapter starts with no list, and each row's add button gets a listener that does nothing.
 */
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

class EditNoAddedAdapter protected constructor(context: Context) : BaseAdapter<String>(context, null) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {    // 绑定项布局
        val view = (holder as ItemViewHolder).itemView    // 获取项布局

        // 获取数据项对象
        val data = getItem(position)
        // A null item leaves the recycled row showing whatever it showed before, since nothing
        // below runs.
        data?.let {
            val icon: Int
            // Positions 1 to 4 each map to their own drawable, while position 0 and any position
            // above 4 take the else branch, so a row at position 5 shows the same icon as row 0.
            when (position) {
                1 -> {
                    icon = R.drawable.ic_home_worktop_report
                }
                2 -> {
                    icon = R.drawable.ic_home_worktop_notice
                }
                3 -> {
                    icon = R.drawable.ic_home_worktop_approval
                }
                4 -> {
                    icon = R.drawable.ic_home_worktop_class
                }
                else -> {
                    icon = R.drawable.ic_home_worktop_clockin
                }
            }
            view.findViewById<ImageView>(R.id.mIvIcon).setImageResource(icon)    // 设置项布局中的图标

            val name: String
            // Labels follow the same position mapping as the icons, so both when blocks must be
            // edited together to keep each icon with its label.
            when (position) {
                1 -> {
                    name = "汇报"
                }
                2 -> {
                    name = "公告"
                }
                3 -> {
                    name = "审批"
                }
                4 -> {
                    name = "在线课堂"
                }
                else -> {
                    name = "打卡"
                }
            }
            view.findViewById<TextView>(R.id.mTvName).text = name    // 设置项布局中的名称

            val ivAdd = view.findViewById<ImageView>(R.id.mIvAdd)
            ivAdd.setOnClickListener(NoOpClickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {    // 创建项布局
        val view = DimensionUtils.inflate3(context, R.layout.listitem_home_worktop_edit_no_added, parent, false)!!
        return ItemViewHolder(view)    // 返回项布局
    }

    /**
     * One stateless object is shared by every row, so no listener is created per bind.
     */
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {}
    }
}
