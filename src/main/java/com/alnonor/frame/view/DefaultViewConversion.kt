/*
 * Applies each ViewAdjuster step to a single view in a fixed order: width, height, margins,
 * padding, text size, drawables, then typeface. Views without layout params are skipped entirely.
 */
package com.alnonor.frame.view

import android.view.View

class DefaultViewConversion : ViewConversion {
    override fun convert(v: View, helper: ViewAdjuster) {
        if (v.layoutParams == null) { return }
        helper.adjustWidth(v)
        helper.adjustHeight(v)
        helper.adjustMargins(v)
        helper.adjustPadding(v)
        helper.adjustTextSize(v)
        helper.adjustDrawables(v)
        helper.adjustTypeface(v)
    }
}
