/*
 * Response callback for requests that show no progress: onStart and onFinish do nothing.
 * handleResult splits on result.success between the abstract onSuccess and showMessage. onError
 * either redirects to login or toasts the message.
 */
package com.pelbetro.iworks.mvvm.viewmodel.base

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.alnonor.frame.callback.ResponseCallback
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.d.ToastHelper

abstract class DefaultCallBack(private val context: Context) : ResponseCallback<HttpBean> {

    override fun onStart() {

    }

    abstract fun onSuccess(result: HttpBean)

    open fun showMessage(result: HttpBean) {
        ToastHelper.showToast(context, result.msg)
    }

    /**
     * Codes 403 and 423 start LoginActivity through startTokenTimeOut or startRelogin and finish
     * the current task when the context is an AppCompatActivity, then also finish the home
     * activity's task held by AppManager. With a non-activity context, only the home task is
     * finished.
     */
    override fun onError(msg: String, code: Int) {
        when (code) {
            403 -> {
                (context as? AppCompatActivity)?.run {
                    LoginActivity.startTokenTimeOut(this)
                    finishAffinity()
                }
                AppManager.getInstance().homeActivity?.finishAffinity()
            }
            423 -> {
                (context as? AppCompatActivity)?.run {
                    LoginActivity.startRelogin(this)
                    finishAffinity()
                }
                AppManager.getInstance().homeActivity?.finishAffinity()
            }
            else -> {
                ToastHelper.showToast(context, msg)
            }
        }
    }

    override fun onFinish() {

    }

    override fun handleResult(result: HttpBean) {
        if (result.success) {
            onSuccess(result)
        } else {
            showMessage(result)
        }
    }
}
