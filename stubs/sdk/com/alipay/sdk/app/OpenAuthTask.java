/**
 * Stand-in for the Alipay SDK's OpenAuthTask (not served): sign-in with Alipay. execute answers on the
 * main thread with result code OK (9000) and a Bundle holding "auth_code": a new code each call, naming the
 * Alipay user signed in on this device ("<user id>.<nonce>"), which the stand-in server resolves to that user.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public class OpenAuthTask {

    public static final int OK = 9000;

    /** The Alipay user signed in on this device. */
    static final String USER_ID = "2088000000000001";

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    /**
     * Ignores its arguments and opens no Alipay app; always answers OK.
     */
    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
                        boolean isShowLoading) {
        final Bundle bundle = new Bundle();
        bundle.putString("auth_code", USER_ID + "." + UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(OK, "success", bundle);
            }
        });
    }
}
