package com.alnonor.frame.callback

/**
 * What a request tells its caller: onStart before it is sent, onFinish when it ends either way,
 * then handleResult with the answer or onError with the failure's message and code.
 */
interface ResponseCallback<T> {
    fun onStart()

    fun onFinish()

    fun handleResult(result: T)

    /**
     * msg can be a raw exception message or a class name.
     */
    fun onError(msg: String, code: Int)
}
