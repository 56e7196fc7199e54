/*
 * Reads screen metrics, colours and inflated layouts from an Android Context, and returns 0 or
 * null instead of failing when the context is null. The dp and sp conversions are built on the
 * density getters, so they have the same null fallback.
 */
package com.alnonor.frame.extend

import android.content.Context
import android.graphics.Color
import android.support.annotation.ColorRes
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.prefs.PreferenceHelper


object DimensionUtils {
fun getScreenWidth(context: Context?): Int {
    if (context == null) {return 0}
    return context.resources.displayMetrics.widthPixels
}

fun getScreenHeight(context: Context?): Int {
    if (context == null) {return 0}
    return context.resources.displayMetrics.heightPixels
}

fun getDensity(context: Context?): Float {
    if (context == null) {return 0F}
    return context.resources.displayMetrics.density
}

fun getScaledDensity(context: Context?): Float {
    if (context == null) {return 0F}
    return context.resources.displayMetrics.scaledDensity
}


fun getDensityDpi(context: Context?): Int {
    if (context == null) {return 0}
    return context.resources.displayMetrics.densityDpi
}

/**
 * The context is not used here, and a string that cannot be parsed makes Color.parseColor throw
 * IllegalArgumentException.
 */
fun parseColor(context: Context?, color: String): Int {
    return Color.parseColor(color)
}

fun getColor(context: Context?, @ColorRes resId: Int): Int {
    if (context == null) {return 0}
    return ContextCompat.getColor(context, resId)
}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel: with density 2.0, 10.5dp gives 21.0 +
 * 0.5 = 21.5, which becomes 21; with density 1.5, 3dp gives 4.5 + 0.5 = 5.0, which becomes 5.
 */
fun dp2px(context: Context?, dp: Float): Int {
    if (context == null) {return 0}
    return (dp * getDensity(context) + 0.5f).toInt()
}

/**
 * Uses scaledDensity rather than density, so the result follows the user's font-size setting, with
 * the same half-up rounding as dp2px.
 */
fun sp2px(context: Context?, sp: Float): Int {
    if (context == null) {return 0}
    return (sp * getScaledDensity(context) + 0.5f).toInt()
}

fun getPreferenceHelper(context: Context?): PreferenceHelper {
    return PreferenceHelper.getInstance()
}

fun inflate2(context: Context?, @LayoutRes resId: Int): View? {
    return inflate3(context, resId, null, false )
}

fun inflate3(context: Context?, @LayoutRes resId: Int, root: ViewGroup?, attachToRoot: Boolean): View? {
    if (context == null) {return null}
    return LayoutInflater.from(context).inflate(resId, root, attachToRoot)
}

fun <T : AppCompatActivity> toActivity(context: Context?): AppCompatActivity? {
    if (context == null) { return null }
    return context as T
}
}
