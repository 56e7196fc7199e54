/** Stand-in for the Alibaba cloud push Xiaomi channel (not served): registering does nothing. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public final class MiPushRegister {

    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
