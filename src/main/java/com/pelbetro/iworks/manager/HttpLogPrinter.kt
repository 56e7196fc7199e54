/*
 * Forwards each OkHttp log line to LogUtil under the HttpManager tag, which SignInterceptor also
 * uses.
 */
package com.pelbetro.iworks.manager

import com.alnonor.frame.util.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

internal object HttpLogPrinter : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtil.log("HttpManager", message)
    }
}
