/*
 * A RecyclerView whose XML constructor turns off the overscroll effect and changes nothing else.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class RecyclerView : android.support.v7.widget.RecyclerView {
    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        overScrollMode = View.OVER_SCROLL_NEVER
    }
}
