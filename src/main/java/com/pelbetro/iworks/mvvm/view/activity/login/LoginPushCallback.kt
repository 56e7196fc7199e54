/*
 * Receives the push-channel shutdown result requested in LoginActivity.initData and ignores both
 * success and failure.
 */
package com.pelbetro.iworks.mvvm.view.activity.login

import com.alibaba.sdk.android.push.CommonCallback

class LoginPushCallback internal constructor() : CommonCallback {

    override fun onSuccess(responseCode: String?) {
    }

    override fun onFailed(errorCode: String?, errorMessage: String?) {
    }
}
