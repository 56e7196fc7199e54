/*
 * Lists poster groups by month and year, each row holding a horizontal nested list whose adapter
 * is a PosterItemAdapter over that group's posters. The nested list is configured once per
 * inflated row, while its adapter is replaced on every bind with the group's month and the QR code
 * image URL from the owning PosterFragment.
 */
package com.pelbetro.iworks.mvvm.view.adapter.operation_center

import com.alnonor.frame.extend.DimensionUtils
import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.PosterDataBean
import com.pelbetro.iworks.mvvm.view.fragment.operation_center.PosterFragment

/**
 * 运营中心-海报-年份适配器
 */
class PosterAdapter(context: Context, private val mFragment: PosterFragment, list: List<PosterDataBean>?)
    : BaseAdapter<PosterDataBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
            = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_operation_center_poster, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val viewItem = holder.itemView
        getItem(position)?.let {
            viewItem.findViewById<TextView>(R.id.mTvMonth).text = "${it.month}月"
            viewItem.findViewById<TextView>(R.id.mTvYear).text = it.year
            viewItem.findViewById<com.pelbetro.iworks.widget.RecyclerView>(R.id.mLvDisplay).apply {
                // A recycled row already has its layout manager and spacing, so this setup runs
                // only the first time a row view is bound.
                if (layoutManager == null) {
                    initLinearLayoutManager(LinearLayoutManager.HORIZONTAL,
                            DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                                override fun getRect(position: Int): Rect {
                                    val spaceH = DimensionUtils.dp2px(this@PosterAdapter.context, 12F)
                                    // Every item after the first gets a 12dp start gap, and only
                                    // the last item gets a 12dp end gap; with three items the
                                    // (start, end) gaps are (0,0), (12,0) and (12,12) in dp, and a
                                    // single item gets (0,12).
                                    val spaceHStart = if (position == 0) 0 else spaceH
                                    // The count is read from the adapter the nested list holds
                                    // when spacing is computed, so it follows the adapter set at
                                    // the latest bind.
                                    val spaceHEnd = if (position == viewItem.findViewById<com.pelbetro.iworks.widget.RecyclerView>(R.id.mLvDisplay).adapter!!.itemCount - 1) spaceH else 0
                                    return Rect(spaceHStart, 0, spaceHEnd, 0)
                                }
                            })).setNestedScrollingDisabled()
                }
                adapter = PosterItemAdapter(this@PosterAdapter.context, it.vos, it.month ?: "", mFragment.getCodeImageUrl())
            }
        }
    }

}
