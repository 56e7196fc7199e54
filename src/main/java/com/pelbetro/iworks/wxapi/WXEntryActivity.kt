package com.pelbetro.iworks.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.model.StatusCode
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's answer to the app's requests. A login (SendAuth) answer is posted as StatusCode(status, code) for the
 * screens waiting on it (LoginActivity, OtherLoginActivity): 0 granted with its code, 1 cancelled, 2 denied,
 * 3 failed. Share answers need nothing; the activity closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent calls back onReq or onResp on this activity with WeChat's result.
        AppManager.getInstance().mWxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent() on the latest answer when the activity is reused.
        setIntent(intent)
        AppManager.getInstance().mWxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        finish()
    }

    /**
     * The numbers posted here must stay the same as the ones LoginActivity and OtherLoginActivity
     * check.
     */
    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            val status = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> 0
                BaseResp.ErrCode.ERR_USER_CANCEL -> 1
                BaseResp.ErrCode.ERR_AUTH_DENIED -> 2
                else -> 3
            }
            // A SendAuth code is present only when access is granted; otherwise "" is sent, so
            // listeners never get null.
            EventBus.getDefault().post(StatusCode(status, resp.code ?: ""))
        }
        // Closes on every answer, including share answers and ones from other requests, so the
        // screen never stays open.
        finish()
    }
}
