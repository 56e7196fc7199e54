/*
 * Subscribes an Observable on behalf of a ResponseCallback: onStart runs before subscribing, and
 * onFinish runs before each delivered result and before the error. Errors reach onError with the
 * message and code that ErrorHandler gives.
 */
package com.alnonor.frame.extend

import com.app.rx.transform.SchedulerUtils
import com.alnonor.frame.callback.ErrorHandler
import com.alnonor.frame.callback.ResponseCallback
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

fun <T> Observable<T>.addSubscribe(callback: ResponseCallback<T>): Disposable {
    var observable = compose(SchedulerUtils.transformer())

    callback.onStart()
    return observable.subscribe({
        callback.onFinish()
        callback.handleResult(it)
    }, { throwable ->
        callback.onFinish()
        callback.onError(ErrorHandler.getErrorMessage(throwable), ErrorHandler.getErrorCode(throwable))
    })
}
