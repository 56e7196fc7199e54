/** Stand-in for the Alibaba cloud push SDK (not served): the result callback of push calls. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
