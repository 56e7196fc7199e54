/*
 * Sets the token header on every request of the token client to the current login token from
 * AppManager, replacing any existing value while keeping the method and body unchanged.
 */
package com.pelbetro.iworks.manager

import okhttp3.Interceptor
import okhttp3.Response

internal object TokenInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val newRequest = request.newBuilder()
            .header("token", AppManager.getInstance().loginToken)
            .method(request.method(), request.body())
            .build()
        return chain.proceed(newRequest)
    }
}
