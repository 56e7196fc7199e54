/*
 * Chainable RecyclerView setup helpers that each return the same RecyclerView, so calls such as
 * initLinearLayoutManager() then removeDefaultAnimator() can be chained. The layout initialisers
 * add an optional divider decoration before they install a new layout manager.
 */
package com.alnonor.frame.extend

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Disables nested scrolling.
 */
fun RecyclerView.setNestedScrollingDisabled(): RecyclerView {
    this.isNestedScrollingEnabled = false
    return this
}

fun RecyclerView.initGridLayoutManager(spanCount: Int =1,
                                      spanSizeLookup: GridLayoutManager.SpanSizeLookup? = null,
                                      decoration: DividerItemDecoration? = null): RecyclerView {
    // Each call appends another decoration, so calling an initialiser twice with a decoration
    // draws the divider twice.
    if (decoration != null) {
        this.addItemDecoration(decoration)
    }
    val gridLayoutManager = GridLayoutManager(this.context, spanCount)

    gridLayoutManager.isSmoothScrollbarEnabled = true
    // Without a lookup, GridLayoutManager keeps its default, where every item takes one span.
    spanSizeLookup?.let {
        gridLayoutManager.spanSizeLookup = it
    }
    this.layoutManager = gridLayoutManager
    return this

}

fun RecyclerView.initLinearLayoutManager(orientation: Int = RecyclerView.VERTICAL,
                                        decoration: DividerItemDecoration? = null): RecyclerView {
    if (decoration != null) {
        this.addItemDecoration(decoration)
    }
    val linearLayoutManager = MyLinearLayoutManager(this.context)
    linearLayoutManager.orientation = orientation
    linearLayoutManager.isSmoothScrollbarEnabled = true

    this.layoutManager = linearLayoutManager
    return this

}

fun RecyclerView.removeDefaultAnimator(): RecyclerView {
    // A null animator turns off the item change animations, such as the flash on
    // notifyItemChanged.
    itemAnimator = null
    return this

}
