package com.alnonor.frame.extend

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Spaces the items of a RecyclerView: the provider gives each position the offsets (left, top,
 * right, bottom) around its item; a null rect leaves the item without space.
 */
class DividerItemDecoration(private val provider: DividerRectProvider) : RecyclerView.ItemDecoration() {

    interface DividerRectProvider {
        fun getRect(position: Int): Rect?
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views without an adapter position, such as ones being removed, keep outRect unchanged.
        if (position == RecyclerView.NO_POSITION) return
        // The values are copied, so the provider may reuse one Rect.
        provider.getRect(position)?.let { outRect.set(it) }
    }
}
