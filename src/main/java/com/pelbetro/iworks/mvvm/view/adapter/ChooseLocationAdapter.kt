/*
 * Lists PoiItem results with their title and snippet and keeps a single selected index that the
 * host reads back through getSelectedItem. Taps only move that index and redraw; nothing is
 * reported to the caller. Position 0 is always styled apart from the rest, with a blue title and
 * no snippet.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.amap.api.services.core.PoiItem
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.listitem_choose_location.view.*

class ChooseLocationAdapter(context: Context, list: List<PoiItem>?) : BaseAdapter<PoiItem>(context, list) {
    // Defaults to 0, so the first item counts as selected before any tap and getSelectedItem
    // returns it.
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_choose_location, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        if (item != null) {
            // The first row's look depends on its position alone, whatever is selected: a tap on
            // row 3 moves the check icon there, but row 0 keeps its blue title and hidden snippet.
            if (position == 0) {
                itemView.mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                itemView.mTvContent.visibility = View.GONE
            } else {
                itemView.mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_text_1))
                itemView.mTvContent.visibility = View.VISIBLE
            }

            itemView.mTvName.text = item.title
            itemView.mTvContent.text = item.snippet

            // INVISIBLE instead of GONE keeps the icon's space, so row layouts don't shift as the
            // selection moves.
            itemView.mIvSelected.visibility = if (selectedPosition == position) View.VISIBLE else View.INVISIBLE

            itemView.setOnClickListener {
                // Stores the index, not the item, so a later change to the list changes what
                // getSelectedItem returns.
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    fun getSelectedItem(): PoiItem? {
        // Reads the item at the stored index through getItem, with a nullable result.
        return getItem(selectedPosition)
    }
}
