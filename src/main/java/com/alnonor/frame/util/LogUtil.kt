package com.alnonor.frame.util

import com.alnonor.frame.Config
import com.e.a.a_2
import com.e.a.b_2
import com.e.a.c_2
import com.e.a.f
import com.e.a.h
import org.json.JSONArray
import org.json.JSONObject

object LogUtil {

    private var enabled = Config.enabled
    /**
     * Logs with these tags are dropped; the list starts empty.
     */
    private val filteredTags = mutableListOf<String>()

    init {
        val formatStrategy = h.a().a(false).a(0).b(7).a("com.alnonor.frame").a()
        f.a(object : a_2(formatStrategy as b_2) {
            // Reads enabled on each call, so setEnabled applies to later logs.
            override fun a(level: Int, tag: String?): Boolean = enabled
        } as c_2)
    }

    fun log(tag: String, log: String) {
        if (log.isEmpty()) return
        if (filteredTags.contains(tag)) return

        // Text that parses as a JSON object or array goes to printLog; anything else takes the
        // varargs call.
        try {
            JSONObject(log)
            printLog(tag, log)
        } catch (e: Exception) {
            try {
                JSONArray(log)
                printLog(tag, log)
            } catch (e: Exception) {
                f.a(tag).b(log, *arrayOf<Any>())
            }
        }
    }

    private fun printLog(tag: String, log: String) {
        f.a(tag).b(log)
    }

    fun setEnabled(value: Boolean) {
        this.enabled = value
    }
}
