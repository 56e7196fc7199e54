/** Stand-in for the Alibaba cloud push SDK (not served): the push service; it hands out a device id and answers each call at once. */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.UUID;

/**
 * Register and both channel switches succeed at once; the SDK answers asynchronously.
 */
public class CloudPushService {

    /** Made once per process, as a registered device keeps its id. */
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess("success");
    }

    public void setNotificationLargeIcon(Bitmap icon) {
    }

    public void turnOnPushChannel(CommonCallback callback) {
        callback.onSuccess("success");
    }

    public void turnOffPushChannel(CommonCallback callback) {
        callback.onSuccess("success");
    }

    public String getDeviceId() {
        return deviceId;
    }
}
