package com.app.rx.transform

import io.reactivex.ObservableTransformer

/**
 * The thread hops every request takes: work on the io pool, results on the main thread.
 */
object SchedulerUtils {
    /**
     * Returns a new transformer on each call; apply it with compose() before subscribing.
     */
    fun <T> transformer(): ObservableTransformer<T, T> = IoMainTransformer()
}
