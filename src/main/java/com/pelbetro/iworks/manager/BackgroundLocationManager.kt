/*
 * Starts a single high-accuracy AMap location request that includes address details, and returns
 * the running client to the caller.
 */
package com.pelbetro.iworks.manager

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener

class BackgroundLocationManager private constructor() {
    companion object {
        @Volatile
        private var instance: BackgroundLocationManager? = null

        @Synchronized
        fun getInstance() = instance.let {
            instance = it ?: BackgroundLocationManager()
            instance!!
        }
    }

    private val locationTag = "BackgroundLocation"

    val longitude = 120.382935
    val latitude = 36.066469

    /**
     * Because isOnceLocation is set, the listener gets one result and updates then stop; the
     * caller keeps the returned client to release it.
     */
    fun startLocation(context: Context, listener: AMapLocationListener): AMapLocationClient {
        val locationClient = AMapLocationClient(context)
        val option = AMapLocationClientOption()
        option.isNeedAddress = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocation = true
        locationClient.setLocationOption(option)
        locationClient.setLocationListener(listener)
        locationClient.startLocation()
        return locationClient
    }
}
