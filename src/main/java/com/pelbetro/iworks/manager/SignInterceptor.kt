/*
 * Signs every request of the signed client. It reads the body as a JSON object and adds a
 * millisecond currentTimestamps both to that body and to a sorted key map. It then joins the map
 * as key=value pairs separated by &, and sends the upper-case MD5 of that string as the sign
 * header, along with token and currentTimestamps. The rewritten body always replaces the original
 * and is sent as application/json.
 */
package com.pelbetro.iworks.manager

import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.LogUtil
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.util.TreeMap

/**
 * 请求拦截：为请求添加token、时间戳和sign字段
 */
internal object SignInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val buffer = Buffer()
        request.body()?.writeTo(buffer)
        val bodyStr = buffer.readUtf8()

        val currentTimestamps = System.currentTimeMillis().toString()
        // TreeMap sorts the keys, so body {"b":"2","a":"1"} at time t signs
        // "a=1&b=2&currentTimestamps=t".
        val treeMap = TreeMap<String, String>()
        treeMap["currentTimestamps"] = currentTimestamps
        // A body that is absent or is not a JSON object fails to parse here. It is then replaced
        // by {"currentTimestamps":t} alone and signed as "currentTimestamps=t".
        val bodyJson = try {
            JSONObject(bodyStr).apply {
                keys().forEach {
                    val key = it
                    treeMap[key] = getString(key)
                }
                put("currentTimestamps", currentTimestamps)
            }
        } catch (e: Exception) {
            null
        } ?: JSONObject()
            .apply {
                put("currentTimestamps", currentTimestamps)
            }

        val paramsStr = with(StringBuffer()) {
            treeMap.keys.forEach {
                append(it)
                append("=")
                append(treeMap[it])
                append("&")
            }
            // The map always holds currentTimestamps, so this check always passes and strips the
            // trailing &.
            if (isNotEmpty()) {
                deleteCharAt(length - 1)
            }
            toString()
        }
        // If MD5 returns null, the sign header is an empty string.
        val sign = (HashUtil.md5(paramsStr) ?: "").toUpperCase()
        LogUtil.log("HttpManager", "time: $currentTimestamps")
        LogUtil.log("HttpManager", "sign: $sign")

        val newRequestBody = RequestBody.create(
            MediaType.parse("application/json"),
            bodyJson.toString()
        )
        // header() replaces any existing token, currentTimestamps or sign header, and the original
        // HTTP method is kept with the new body.
        val newRequest = request.newBuilder()
            .header("token", AppManager.getInstance().loginToken)
            .header("currentTimestamps", currentTimestamps)
            .header("sign", sign)
            .method(request.method(), newRequestBody)
            .build()

        return chain.proceed(newRequest)
    }
}
