/** Stand-in for the Alibaba cloud push Huawei channel (not served): registering does nothing. */
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
    }
}
