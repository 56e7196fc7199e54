/*
 * Lays out labels as a three-column grid of fixed-size buttons with at most one selected label.
 * Each bind sizes the label from the screen width, aligns it by column, colors it by selection and
 * shrinks the text when it would not fit. selectedPosition comes from the constructor and changes
 * through setSelectedPosition, clearSelection or a tap. Only clearSelection and the tap rebind the
 * rows, so after setSelectedPosition the caller must refresh the list before the change shows.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R

class ChooseLabelAdapter(context: Context, private var selectedPosition: Int?, list: List<String>?)
    : BaseAdapter<String>(context, list) {

    /**
     * Stores the position without notifying the list.
     */
    fun setSelectedPosition(position: Int?) {
        selectedPosition = position
    }

    fun clearSelection() {
        selectedPosition = null
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val data: String? = getItem(position)
        if (data != null) {
            // three labels per row
            val itemWidth = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 48f)) / 3
            val params = itemView.findViewById<TextView>(R.id.mTvType).layoutParams as LinearLayout.LayoutParams
            params.width = itemWidth
            params.height = DimensionUtils.dp2px(context, 36f)
            // The column comes from position % 3: position 4 is in column 1 and centered, and
            // position 5 is in column 2 and aligned right.
            params.gravity = when (position % 3) {
                0 -> Gravity.LEFT
                2 -> Gravity.RIGHT
                else -> Gravity.CENTER
            }

            // A null selection or a different position gives the gray background and text color.
            // Only the selected position gets blue with white text.
            itemView.findViewById<TextView>(R.id.mTvType).setBackgroundResource(
                    if (selectedPosition == null || selectedPosition != position)
                        R.drawable.bg_customer_big_label_gray
                    else
                        R.drawable.bg_customer_big_label_blue)
            // The text size is then checked against itemWidth minus 32dp of padding room. With a
            // 312px label where 32dp is 96px, text wider than 216px drops from 14sp to 12sp.
            itemView.findViewById<TextView>(R.id.mTvType).setTextColor(DimensionUtils
                    .getColor(context, if (selectedPosition == null || selectedPosition != position) R.color.color_text_3 else R.color.white))
            // shrink the text when it does not fit the label
            itemView.findViewById<TextView>(R.id.mTvType).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    if (itemView.findViewById<TextView>(R.id.mTvType).paint.measureText(data) > (itemWidth - DimensionUtils.dp2px(context, 32f))) 12f else 14f)
            itemView.findViewById<TextView>(R.id.mTvType).text = data

            itemView.findViewById<TextView>(R.id.mTvType).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping selects this label, and tapping the selected one keeps it selected.
                    // notifyDataSetChanged repaints both the old and the new selection.
                    setSelectedPosition(position)
                    notifyDataSetChanged()
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.griditem_crm_label, parent, false)!!)
    }
}
