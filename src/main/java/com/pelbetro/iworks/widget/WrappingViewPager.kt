package com.pelbetro.iworks.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * ViewPager whose height follows the current page's view (set by the adapter through
 * setCurrentView), and whose swiping can be turned off so only code changes the page.
 */
class WrappingViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var pagingEnabled = true

    private var currentView: View? = null

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    fun setCurrentView(view: View?) {
        // Calls with the view that is already current do nothing, so repeated calls cause no extra
        // layout passes.
        if (currentView !== view) {
            currentView = view
            requestLayout()
        }
    }

    /**
     * With paging off, drags never reach the pager, but setCurrentItem still changes the page.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        // The current page (or, before the adapter has named one, the tallest page) is measured at
        // the pager's width with no height limit, and its height becomes the pager's.
        val pages = currentView?.let { listOf(it) } ?: (0 until childCount).map { getChildAt(it) }
        var height = 0
        for (page in pages) {
            page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = Math.max(height, page.measuredHeight)
        }
        // A height of 0 (no pages yet, or empty ones) keeps the parent's own height spec.
        if (height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
