/** Stand-in for Meituan's Walle channel reader (not served): this build writes no channel into the APK, so there is none to read. */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
