/*
 * Pull-to-refresh layout from the support library whose constructor sets the spinner background to
 * the white resource and the spinner to the blue resource.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import com.pelbetro.iworks.R

open class SwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?): android.support.v4.widget.SwipeRefreshLayout(context, attrs){
    init{
        setProgressBackgroundColorSchemeColor(ContextCompat.getColor(context, R.color.white))
        setColorSchemeColors(ContextCompat.getColor(context, R.color.color_blue))
    }
}
