/*
 * Shows recommended applications as full-width banner rows. Each bean supplies an image URL loaded
 * with Glide, a title and a synopsis, and tapping a row opens RecommendApplicationDetailActivity
 * with the bean's id. Row height is recomputed on every bind from the screen width, so rows keep
 * one aspect ratio on any screen.
 */
package com.pelbetro.iworks.mvvm.view.adapter.home.worktop

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.worktop.RecommendApplicationBean
import com.pelbetro.iworks.mvvm.view.activity.worktop.RecommendApplicationDetailActivity
import com.joooonho.SelectableRoundedImageView

class RecommendApplicationAdapter(context: Context, list: MutableList<RecommendApplicationBean>) : BaseAdapter<RecommendApplicationBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {    // 绑定项布局
        val view = (holder as ItemViewHolder).itemView    // 获取项布局

        // 获取数据项对象
        val data = getItem(position)
        data?.let {
            // The banner spans the screen minus 24dp, and its height keeps a 372:1053
            // height-to-width ratio; e.g. a 1080px screen at density 3 gives 1080 - 72 = 1008px
            // wide and 1008 * 372 / 1053 ≈ 356.1, truncated to 356px.
            val width = DimensionUtils.getScreenWidth(context).toFloat()-DimensionUtils.dp2px(context, 24F)
            val height = width*372F/1053F
            // The params object is changed and then set back on the container, because
            // setLayoutParams makes the view lay out again with the new height.
            val itemParams = view.findViewById<RelativeLayout>(R.id.mLayoutContainer).layoutParams
            itemParams.height = height.toInt()
            val mlayout = view.findViewById<RelativeLayout>(R.id.mLayoutContainer)
            mlayout.layoutParams = itemParams

            val imageUrl = it.showImgUrl    // 获取图片URL
            Glide.with(context).load(imageUrl).into(view.findViewById<SelectableRoundedImageView>(R.id.mIvImage))    // 设置项布局中的图片

            val title = it.topFunctionName
            view.findViewById<TextView>(R.id.mTvTitle).text = title    // 设置项布局中的标题

            val content = it.functionSynopsis
            view.findViewById<TextView>(R.id.mTvContent).text = content    // 设置项布局中的内容

            // A new listener is set on each bind, so a click always carries the bean currently
            // bound to this recycled view.
            view.setOnClickListener(RecommendItemClickListener(it, view, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {    // 创建项布局
        val view = DimensionUtils.inflate3(context, R.layout.listitem_worktop_recommend_application, parent, false)!!
        return ItemViewHolder(view)    // 返回项布局
    }

    private class RecommendItemClickListener(private val bean: RecommendApplicationBean, private val itemView: View, private val adapter: RecommendApplicationAdapter, private val position: Int) : View.OnClickListener {

        override fun onClick(v: View?) {
            // mActivity is asserted non-null, so a click while the adapter has no activity throws
            // NullPointerException.
            RecommendApplicationDetailActivity.start(adapter.mActivity!!, bean.id)
        }
    }
}
