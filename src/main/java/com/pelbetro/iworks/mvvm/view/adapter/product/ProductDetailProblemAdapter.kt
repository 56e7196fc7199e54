/*
 * Lists a project's common questions, one row per question bean, binding its question as a
 * numbered title and its answer as the body text. Rows are inflated from a single layout with no
 * click handling.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductContentQuestionBean

/**
 * 项目详情：常见问题
 */
class ProductDetailProblemAdapter(context: Context, list: MutableList<ProductContentQuestionBean>?) :
    BaseAdapter<ProductContentQuestionBean>(context, list) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let {
            // Numbering follows adapter position, not a field of the bean: position 0 shows "Q1："
            // followed by the question, and position 4 shows "Q5：".
            itemView.findViewById<TextView>(R.id.mTvTitle).text = "Q${position + 1}：${it.question}"
            itemView.findViewById<TextView>(R.id.mTvContent).text = it.answer
        }
    }

    /**
     * The non-null assertion makes a null result from inflate3 throw at row creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.listitem_product_detail_problem,
                parent,
                false
            )!!
        )
    }
}
