/*
 * A TextView that loads the medium font file from the app assets each time one is built. Its
 * context must not be null.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

class DinproMediumTextView(context: Context?, attr: AttributeSet?)
    : TextView(context, attr) {
    init {
        this.typeface = Typeface.createFromAsset(context!!.assets, "font/DINPro-Medium.otf")
    }
}
