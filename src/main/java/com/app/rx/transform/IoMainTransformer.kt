/*
 * Runs upstream work on the IO scheduler and delivers results on Android's main thread.
 */
package com.app.rx.transform

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class IoMainTransformer<T> : BaseSchedulerTransformer<T>(Schedulers.io(), AndroidSchedulers.mainThread())
