package com.pelbetro.iworks.mvvm.view.adapter.online_classroom

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.ClassesChapterBean
import com.pelbetro.iworks.mvvm.view.activity.online_classroom.ClassesDetailActivity

/**
 * 线上课堂-课程详情-章节适配器: the chapter playing is shown in blue; a tap plays that chapter.
 */
class ClassesDetailChapterAdapter(context: Context, list: MutableList<ClassesChapterBean>?) : BaseAdapter<ClassesChapterBean>(context, list) {

    private var selectedPosition = 0

    fun updateSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ItemViewHolder(inflate3(context, R.layout.listitem_online_classroom_classes_detail_chapter, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position) ?: return
        val nameView = itemView.findViewById<TextView>(R.id.mTvName)
        nameView.text = item.name
        nameView.setTextColor(getColor(context, if (position == selectedPosition) R.color.color_blue else R.color.color_text_1))
        itemView.findViewById<TextView>(R.id.mTvDuration).text = String.format("%02d:%02d", item.duration?.div(60), item.duration?.rem(60))
        itemView.setOnClickListener {
            updateSelectedPosition(position)
            (mActivity as ClassesDetailActivity).playChapter(position, item)
        }
    }
}
