/*
 * Response callback that shows a LoadingDialog from onStart and dismisses it in onFinish, so the
 * two must be called in that order on the main thread for the dialog to appear and go away.
 * handleResult routes by result.success to onSuccess or showMessage. onError redirects to login on
 * 403 or 423 and otherwise toasts.
 */
package com.pelbetro.iworks.mvvm.viewmodel.base

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.alnonor.frame.callback.ResponseCallback
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.mvvm.view.dialog.LoadingDialog
import com.pelbetro.iworks.d.ToastHelper

abstract class LoadingCallBack(private val context: Context) : ResponseCallback<HttpBean> {

    /**
     * The dialog is created lazily, so a callback whose onStart is never called builds it only if
     * onFinish touches it.
     */
    private val mLoadingDialog: LoadingDialog by lazy {
        LoadingDialog(context)
    }

    override fun onStart() {
        mLoadingDialog.show()
    }

    abstract fun onSuccess(result: HttpBean)

    open fun showMessage(result: HttpBean) {
        ToastHelper.showToast(context, result.msg)
    }

    /**
     * For 403 and 423, the login screen is started from the context when it is an
     * AppCompatActivity, that task is finished, and the home activity's task is finished too. Any
     * other code only toasts msg.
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
        mLoadingDialog.dismiss()
    }

    override fun handleResult(result: HttpBean) {
        if (result.success) {
            onSuccess(result)
        } else {
            showMessage(result)
        }
    }
}
