/*
 * Reusable Rx transformer, applied with compose(), that subscribes to and disposes the upstream on
 * one scheduler and delivers its items on another.
 */
package com.app.rx.transform

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler

abstract class BaseSchedulerTransformer<T> protected constructor(private val subscribeOnScheduler: Scheduler,
                                                                 private val observeOnScheduler: Scheduler) : ObservableTransformer<T, T> {

    override fun apply(upstream: Observable<T>): ObservableSource<T> =
            upstream.subscribeOn(subscribeOnScheduler)
                    .unsubscribeOn(subscribeOnScheduler)
                    .observeOn(observeOnScheduler)

}
