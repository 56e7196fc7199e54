package com.alnonor.frame.view

import android.view.View

/**
 * Decides which adjustments ViewAdjuster.adjustTree applies to each view of a tree.
 */
interface ViewConversion {
    /**
     * Called for each view of the tree; helper is the adjuster running that walk.
     */
    fun convert(v: View, helper: ViewAdjuster)
}
