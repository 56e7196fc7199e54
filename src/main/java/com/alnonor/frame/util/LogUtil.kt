/*
 * Sends messages through the Logger library, using one pretty-format adapter that is registered
 * when the object is first used. The adapter reads the enabled flag on every call, so setEnabled
 * turns output on and off at runtime. log pretty-prints text that parses as a JSON object or
 * array, and prints any other text as a debug line.
 */
package com.alnonor.frame.util

import com.alnonor.frame.Config
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import org.json.JSONArray
import org.json.JSONObject

object LogUtil {

    private var enabled = Config.enabled
    /**
     * log drops every message whose tag is in this list.
     */
    private val filteredTags = mutableListOf<String>()

    init {
        // Thread info and method lines are hidden, and "com.alnonor.frame" is set as the base tag.
        val formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).methodCount(0).methodOffset(7).tag("com.alnonor.frame").build()
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy as FormatStrategy) {
            override fun isLoggable(level: Int, tag: String?): Boolean = enabled
        } as LogAdapter)
    }

    fun log(tag: String, log: String) {
        if (log.isEmpty()) return
        if (filteredTags.contains(tag)) return

        try {
            // Parsing serves only as a test: a JSON object is tried first, then a JSON array. Text
            // that parses as neither is printed with d().
            JSONObject(log)
            printLog(tag, log)
        } catch (e: Exception) {
            try {
                JSONArray(log)
                printLog(tag, log)
            } catch (e: Exception) {
                Logger.t(tag).d(log, *arrayOf<Any>())
            }
        }
    }

    private fun printLog(tag: String, log: String) {
        Logger.t(tag).json(log)
    }

    fun setEnabled(value: Boolean) {
        this.enabled = value
    }
}
