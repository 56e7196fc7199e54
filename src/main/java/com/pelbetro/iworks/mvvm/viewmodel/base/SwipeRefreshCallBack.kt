/*
 * Response callback for pull-to-refresh requests: onStart does nothing, and onFinish turns off the
 * refreshing state of the given layout, which may be null when there is nothing to reset. Results
 * and errors are handled as in the other callbacks, with success going to onSuccess, failure to
 * showMessage, and codes 403 and 423 to the login screen.
 */
package com.pelbetro.iworks.mvvm.viewmodel.base

import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.alnonor.frame.callback.ResponseCallback
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.SwipeRefreshLayout

abstract class SwipeRefreshCallBack(
        private val context: Context,
        private val refreshLayout: SwipeRefreshLayout?
) : ResponseCallback<HttpBean> {

    override fun onStart() {

    }

    abstract fun onSuccess(result: HttpBean)

    open fun showMessage(result: HttpBean) {
        ToastHelper.showToast(context, result.msg)
    }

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
        // With a null refreshLayout nothing happens. Otherwise the indicator is cleared whenever
        // onFinish runs, however the request ended.
        refreshLayout?.isRefreshing = false
    }

    override fun handleResult(result: HttpBean) {
        if (result.success) {
            onSuccess(result)
        } else {
            showMessage(result)
        }
    }
}
