/**
 * Stand-in for the Alipay SDK's OpenAuthTask (not served): sign-in with Alipay. execute answers on the
 * main thread with result code OK (9000) and a Bundle holding "auth_code", a fresh random code per call.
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

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback,
                        boolean isShowLoading) {
        final Bundle bundle = new Bundle();
        bundle.putString("auth_code", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(OK, "success", bundle);
            }
        });
    }
}
