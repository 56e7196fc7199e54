/*
 * Formats millisecond timestamps with one shared SimpleDateFormat, whose pattern is set again on
 * every call.
 */
package com.alnonor.frame.util

import java.text.SimpleDateFormat

object DateUtils {

    private val formatter = SimpleDateFormat()

    fun format(timestamp: Long = System.currentTimeMillis(), format: String = "yyyy-MM-dd HH:mm:ss"): String {
        return try {
            formatter.applyPattern(format)
            formatter.format(timestamp)
        } catch (e: Exception) {
            // An invalid pattern makes applyPattern throw, so the default pattern is applied and
            // used instead.
            formatter.applyPattern("yyyy-MM-dd HH:mm:ss")
            formatter.format(timestamp)
        }
    }
}
