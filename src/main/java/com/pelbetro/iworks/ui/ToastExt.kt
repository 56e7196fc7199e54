package com.pelbetro.iworks.ui

import android.content.Context
import com.pelbetro.iworks.d.ToastHelper

/**
 * Shows text in the app's toast from any context (ToastHelper does the work).
 */
fun Context.showToast(text: CharSequence) {
    // Any Context works, not only an Activity; this context is passed on to ToastHelper unchanged.
    ToastHelper.showToast(this, text)
}
