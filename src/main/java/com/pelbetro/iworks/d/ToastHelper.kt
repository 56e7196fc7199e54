/*
 * Shows one custom-layout toast at a time, kept in a shared field so each call cancels the
 * previous toast first.
 */
package com.pelbetro.iworks.d

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R

object ToastHelper {
    private var toast: Toast? = null

    fun showToast(context: Context?, text: CharSequence, duration: Int = Toast.LENGTH_LONG) {
        // Cancels before the null and blank check, so even an empty call dismisses the toast
        // already showing.
        if (toast != null) {
            toast!!.cancel()
        }
        if ((context == null) || text.isBlank()) return
        toast = Toast(context)
        val customView = DimensionUtils.inflate2(context, R.layout.include_custom_toast)
        val textView = customView?.findViewById<TextView>(R.id.toast_tv)
        textView?.text = text
        // Places the toast bottom-centred, 120 dp above the bottom edge.
        toast?.setGravity(
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            0,
            DimensionUtils.dp2px(context, 120f)
        )
        toast?.view = customView
        toast?.duration = duration
        toast?.show()
    }
}
