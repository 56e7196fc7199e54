/*
 * Shows the subscription steps as a vertical timeline, reusing the question bean with the question
 * as the step title and the answer as its text. Each row is numbered from its position. Each row
 * also hides the connector above the first step and below the last one, so the line only joins
 * neighbouring steps.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductContentQuestionBean

/**
 * 项目详情：认购流程
 */
class ProductDetailSubscriptionProcessAdapter(context: Context, list: MutableList<ProductContentQuestionBean>?) :
    BaseAdapter<ProductContentQuestionBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let {
            // Step numbers are 1-based: position 0 shows "1".
            itemView.findViewById<TextView>(R.id.mTvNumber).text = "${position + 1}"
            itemView.findViewById<TextView>(R.id.mTvTitle).text = it.question
            itemView.findViewById<TextView>(R.id.mTvContent).text = it.answer

            // With 3 items, position 0 hides mVLine1 and position 2 hides mVLine2; a single item
            // hides both. INVISIBLE, unlike GONE, keeps the line's space, so rows stay the same
            // shape.
            itemView.findViewById<View>(R.id.mVLine1).visibility = if (position != 0) View.VISIBLE else View.INVISIBLE
            itemView.findViewById<View>(R.id.mVLine2).visibility =
                if (position != itemCount - 1) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * The non-null assertion makes a null result from inflate3 throw at row creation.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.listitem_product_detail_subscrption_process,
                parent,
                false
            )!!
        )
    }
}
