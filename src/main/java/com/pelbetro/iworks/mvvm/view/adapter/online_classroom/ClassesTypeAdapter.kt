package com.pelbetro.iworks.mvvm.view.adapter.online_classroom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.TypeBean
import com.pelbetro.iworks.mvvm.view.fragment.online_classroom.ClassesFragment

/**
 * 线上课堂-课程子类型适配器: the child types of a course type as chips. Tapping a chip selects it, or
 * clears the selection when it was selected, and reloads the fragment's courses.
 */
class ClassesTypeAdapter(context: Context, private val fragment: ClassesFragment, list: List<TypeBean>?) : BaseAdapter<TypeBean>(context, list?.toMutableList()) {

    private var selectedPosition = -1

    fun getSelectedType(): TypeBean? = getItem(selectedPosition)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ItemViewHolder(inflate3(context, R.layout.listitem_online_classroom_classes_type, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        val nameView = itemView.findViewById<TextView>(R.id.mTvName)
        nameView.text = item.name
        val selected = position == selectedPosition
        nameView.setBackgroundResource(if (selected) R.drawable.bg_notice_screen_blue else R.drawable.bg_notice_screen_gray)
        nameView.setTextColor(getColor(context, if (selected) R.color.white else R.color.color_text_1))
        itemView.setOnClickListener {
            selectedPosition = if (selected) -1 else position
            notifyDataSetChanged()
            fragment.refreshData()
        }
    }
}
