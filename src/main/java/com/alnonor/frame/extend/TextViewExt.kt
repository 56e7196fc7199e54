/*
 * Reads TextView text with whitespace trimmed, so whitespace-only content counts as empty.
 */
package com.alnonor.frame.extend

import android.widget.TextView

fun TextView.getTextContent(): String {
    return text.toString().trim()
}

fun TextView.isEmpty(): Boolean {
    return getTextContent().isEmpty()
}
