package com.alnonor.frame.view

import android.view.View

/**
 * The adjustments a ViewConversion may apply to one view.
 */
interface ViewAdjustable {
    /**
     * ViewConversion implementations may pick any subset of these for each view.
     */
    fun adjustWidth(v: View)
    fun adjustHeight(v: View)
    fun adjustMargins(v: View)
    fun adjustPadding(v: View)
    fun adjustTextSize(v: View)
    fun adjustDrawables(v: View)
    fun adjustTypeface(v: View)
}
