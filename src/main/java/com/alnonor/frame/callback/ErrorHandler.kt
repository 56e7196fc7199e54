package com.alnonor.frame.callback

import retrofit2.HttpException
import java.io.IOException

/**
 * Turns a failed request into the message and code that ResponseCallback.onError receives: the
 * HTTP status for an HTTP error answer, -1 for anything else.
 */
object ErrorHandler {
    /**
     * IOExceptions and every other non-HTTP failure give -1, so callers can tell them apart from
     * an HTTP status.
     */
    fun getErrorCode(throwable: Throwable): Int = (throwable as? HttpException)?.code() ?: -1

    fun getErrorMessage(throwable: Throwable): String = when (throwable) {
        is HttpException -> "服务器错误(${throwable.code()})"
        is IOException -> "网络连接失败"
        else -> throwable.message ?: throwable.javaClass.simpleName
    }
}
