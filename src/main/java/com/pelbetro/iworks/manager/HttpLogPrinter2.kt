package com.pelbetro.iworks.manager

import com.alnonor.frame.util.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Same as HttpLogPrinter, also under the tag HttpManager.
 */
internal object HttpLogPrinter2 : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtil.log("HttpManager", message)
    }
}
