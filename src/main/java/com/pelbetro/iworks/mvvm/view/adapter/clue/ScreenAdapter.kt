/*
 * Lays out a three-column grid of text options in which at most one position is selected, tracked
 * by the nullable selectedPosition. Tapping an option selects it, or clears the selection if it
 * was already selected. The whole list is then redrawn, so both the old and the new tile update
 * their blue or gray background and text color. Callers read the choice with getSelectedPosition.
 * They can preset it through the constructor or setSelectedPosition, which, unlike clearSelection,
 * does not refresh the views.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.griditem_clue_screen.view.*

class ScreenAdapter : BaseAdapter<String> {
    // Null means nothing is selected; any other value is an adapter index.
    private var selectedPosition: Int? = null

    fun setSelectedPosition(selectedPosition: Int?) {
        this.selectedPosition = selectedPosition
    }

    fun clearSelection()
    {
        selectedPosition = null
        notifyDataSetChanged()
    }

    fun getSelectedPosition() = selectedPosition

    constructor(context: Context, selectedPosition: Int?, models: List<String>?) : super(
        context,
        models
    ) {
        this.selectedPosition = selectedPosition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rootView = (holder as ItemViewHolder).itemView
        val model = getItem(position)
        if (model == null) {
            return
        }
        // Each cell is the screen width minus 48dp, divided by three; for example, a 1080px screen
        // at 3x density gives (1080 - 144) / 3 = 312px.
        val size = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 48f)) / 3
        run {
            val lp = rootView.mTvType.layoutParams as LinearLayout.LayoutParams
            lp.width = size
            lp.height = DimensionUtils.dp2px(context, 36f)
            // Column alignment is left for the first column, right for the last and centered for
            // the middle one.
            lp.gravity = when (position % 3){
                0-> Gravity.LEFT
                2-> Gravity.RIGHT
                else->Gravity.CENTER
            }
        }
        rootView.mTvType.setBackgroundResource(if (selectedPosition != null && selectedPosition == position) R.drawable.bg_customer_big_label_blue else R.drawable.bg_customer_big_label_gray)
        rootView.mTvType.setTextColor(DimensionUtils.getColor(context, if(selectedPosition != null && selectedPosition == position) R.color.white else R.color.color_text_3))
        // Text wider than the cell minus 32dp drops to 12sp; a 312px cell at 3x gives a 216px
        // limit, measured with the paint's current size, which on a recycled view is the size from
        // its earlier bind.
        rootView.mTvType.setTextSize(TypedValue.COMPLEX_UNIT_SP, if(rootView.mTvType.paint.measureText(model) > (size - DimensionUtils.dp2px(context, 32f))) 12f else 14f)
        rootView.mTvType.text = model
        rootView.mTvType.setOnClickListener(ToggleClickListener(rootView,this,position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.griditem_clue_screen, parent, false
            )!!
        )
        return item
    }

    private class ToggleClickListener(
        private val itemView: View,
        private val adapter: ScreenAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // Tapping the selected position toggles it off to null, and tapping any other position
            // replaces the previous selection.
            adapter.setSelectedPosition(if (adapter.getSelectedPosition() != null && adapter.getSelectedPosition() == position) null else position)
            // A full refresh is needed because the previously selected tile, at another position,
            // must repaint as well.
            adapter.notifyDataSetChanged()
        }
    }

}
