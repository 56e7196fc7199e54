/*
 * Callback whose success, message and error handlers all have empty bodies, so results of any
 * request it is given are dropped.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.content.Context

import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack

class DefaultDeviceCallBack(private val context: Context, context1: Context) : DefaultCallBack(context1) {
    override fun onSuccess(result: HttpBean) {
    }

    override fun showMessage(result: HttpBean) {

    }

    override fun onError(msg: String, code: Int) {

    }

}
