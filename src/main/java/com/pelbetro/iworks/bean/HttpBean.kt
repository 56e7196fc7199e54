/*
 * Serializable response envelope whose untyped data field toBean converts by serializing it back
 * to JSON with Gson and parsing that JSON into the reified T.
 */
package com.pelbetro.iworks.bean

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Serializable

data class HttpBean(
    var code: String,
    var status: Int,
    var msg: String,
    var success: Boolean,
    var data: Any
) : Serializable {
    private inline fun <reified T : Any> toBean(): T? {
        val dataString = Gson().toJson(data)
        return Gson().fromJson(dataString, object : TypeToken<T>() {}.type)
    }
}
