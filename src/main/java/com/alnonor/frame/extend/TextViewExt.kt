package com.alnonor.frame.extend

import android.widget.TextView

/**
 * Leading and trailing whitespace is removed, so whitespace-only text counts as empty.
 */
fun TextView.content(): String {
    return text.toString().trim()
}

fun TextView.isEmpty(): Boolean {
    return content().isEmpty()
}
