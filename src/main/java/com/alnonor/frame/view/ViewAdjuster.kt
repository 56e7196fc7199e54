/*
 * Base class for fitting a view tree to the screen. loadDimensions caches the screen width,
 * height, density and densityDpi from DimensionUtils, and adjust walks the tree, applying
 * DefaultViewConversion to each view, the parent before its children.
 */
package com.alnonor.frame.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils.getDensity
import com.alnonor.frame.extend.DimensionUtils.getDensityDpi
import com.alnonor.frame.extend.DimensionUtils.getScreenHeight
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth

abstract class ViewAdjuster : ViewAdjustable {

    private var width: Int = 0
    private var height: Int = 0
    private var context: Context? = null
    private var density: Float = 0.toFloat()
    private var densityDpi: Int = 0

    /**
     * Each DimensionUtils getter returns 0 for a null context, so these cached values stay 0 while
     * context is null.
     */
    fun loadDimensions() {
        width = getScreenWidth(context)
        height = getScreenHeight(context)
        density = getDensity(context)
        densityDpi = getDensityDpi(context)
    }

    fun adjust(v: View) {
        adjustTree(v, DefaultViewConversion())
    }

    // Applies the conversion to the view and, recursively, to all of its children
    fun adjustTree(v: View, conversion: ViewConversion) {
        conversion.convert(v, this)
        if (v !is ViewGroup) {
            return
        }
        // For a ViewGroup with no children the range 0..-1 is empty, so the recursion stops there.
        for (i in 0..(v.childCount - 1)) {
            adjustTree(v.getChildAt(i), conversion)
        }
    }
}
