/*
 * Shows customer tags in a three-column grid and lets the user toggle each one. The chosen tags
 * live in selectedTags and are matched to grid items by code. Each click adds or removes the
 * tapped tag and then calls notifyDataSetChanged, so every cell redraws its gray or blue style.
 * setSelectedTags replaces the list without a redraw, while clearSelection nulls it and redraws.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerTagBean
import kotlinx.android.synthetic.main.griditem_customer_choose_label.view.*
import java.util.ArrayList

class ChooseLabelAdapter(context: Context, private var selectedTags: MutableList<CustomerTagBean>?,
                         list: MutableList<CustomerTagBean>?) : BaseAdapter<CustomerTagBean>(context, list) {

    /**
     * No redraw happens here, so callers must refresh the adapter themselves.
     */
    fun setSelectedTags(selectedTags: MutableList<CustomerTagBean>?) {
        this.selectedTags = selectedTags
    }

    fun clearSelection() {
        selectedTags = null
        notifyDataSetChanged()
    }

    /**
     * This returns the same list the adapter mutates on clicks, so it reflects later toggles.
     */
    fun getSelectedTags() = selectedTags

    fun getSelectedTagList(): MutableList<CustomerTagBean>? = selectedTags

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.griditem_customer_choose_label, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val itemView = holder.itemView
        val bean = getItem(position)
        if (null != bean) {
            // three labels per row
            val parentWidth = DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 48f)
            // For example, a 1080px screen at density 3 gives 1080 - 144 = 936px, so each cell is
            // 312px wide.
            val width = parentWidth / 3
            val mTvType = itemView.mTvType

            var layoutParams = mTvType.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = width
            layoutParams.height = DimensionUtils.dp2px(context, 36f)
            // The column comes from position % 3. Position 7 gives 1, so that cell is centered.
            layoutParams.gravity = when (position % 3) {
                0 -> Gravity.LEFT
                2 -> Gravity.RIGHT
                else -> Gravity.CENTER
            }
            // A tag counts as selected when any selected entry has the same code.
            val type = selectedTags?.firstOrNull { it.code == bean.code }

            mTvType.text = bean.name
            mTvType.setBackgroundResource(if (null == type) R.drawable.bg_customer_big_label_gray else R.drawable.bg_customer_big_label_blue)
            mTvType.setTextColor(DimensionUtils.getColor(context, if (null == type) R.color.color_text_3 else R.color.white))
            // The text drops to 12sp when its measured width exceeds the cell width minus 32dp. At
            // density 3 that limit is 312 - 96 = 216px.
            mTvType.setTextSize(TypedValue.COMPLEX_UNIT_SP, if (mTvType.paint.measureText(bean.name) > width - DimensionUtils.dp2px(context, 32f)) 12f else 14f)

            mTvType.setOnClickListener {
                // The selection is read again at click time because selectedTags may have been
                // replaced or cleared since this cell was bound.
                val selected = getSelectedTagList()?.firstOrNull { it.code == bean.code }
                if (null == selected) {
                    if (getSelectedTagList() == null) {
                        // The list is created on the first selection after construction with null
                        // or after clearSelection.
                        setSelectedTags(ArrayList())
                    }
                    getSelectedTagList()?.add(bean)
                } else {
                    getSelectedTagList()?.remove(bean)
                }
                // A full refresh is needed because the tapped cell's style depends on the shared
                // selection.
                notifyDataSetChanged()
            }
        }
    }
}
