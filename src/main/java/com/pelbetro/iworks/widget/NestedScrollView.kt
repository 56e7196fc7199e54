/*
 * A scroll view with the overscroll effect turned off that tells a listener when scrolling reaches
 * the bottom.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * 自定义的 ScrollView
 */
class NestedScrollView : android.support.v4.widget.NestedScrollView {
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        overScrollMode = View.OVER_SCROLL_NEVER
        setOnScrollChangeListener(android.support.v4.widget.NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
            val childView = v!!.getChildAt(0)
            val scrollHeight = childView.measuredHeight - v.measuredHeight
            // The bottom is reached when scrollY equals the child height minus this view's height.
            // For example, a 1500 px child in a 1000 px view fires at 500. If the child is shorter
            // than the view, the difference is negative and the listener never fires.
            if (scrollY == scrollHeight) {
                scrollToBottomListener?.onScrolledToBottom()
            }
        })
    }

    private var scrollToBottomListener: OnScrollToBottomListener? = null

    /**
     * 设置滑动到底部的监听
     */
    fun setOnScrollToBottonListener(listener: OnScrollToBottomListener) {
        this.scrollToBottomListener = listener
    }

    fun interface OnScrollToBottomListener {
        fun onScrolledToBottom()
    }
}
