/*
 * A DefaultCallBack for requests whose response body is ignored on success, so any other handling
 * comes from DefaultCallBack.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.content.Context

import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack

class EmptyResultCallBack(context: Context, context1: Context) : DefaultCallBack(context1) {
    /**
     * Only context1 reaches DefaultCallBack; context is just kept here.
     */
    val firstContext = context

    override fun onSuccess(result: HttpBean) {
        // The response body is not needed
    }

}
