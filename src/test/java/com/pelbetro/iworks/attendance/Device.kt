package com.pelbetro.iworks.attendance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.provider.MediaStore
import android.net.Uri
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.storage.StoragePaths
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.io.File
import java.util.Base64

/** The phone's position, Wi-Fi and camera as the app's attendance screens meet them. */
object Device {
    private val app get() = RuntimeEnvironment.getApplication()
    private val lm get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var fix: Location? = null

    /** Location permission granted ([fine]: precise too), GPS on at the given (WGS-84) position, Wi-Fi on the given access point. */
    fun at(lat: Double, lng: Double, bssid: String? = null, fine: Boolean = true) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (fine) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; accuracy = 8f; time = System.currentTimeMillis() }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        val info = ShadowWifiInfo.newInstance()
        if (bssid != null) shadowOf(info).setBSSID(bssid)
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
    }

    /** Where AMap reports a GPS position (it converts WGS-84 to GCJ-02 inside China): [lat, lng]. */
    fun reported(lat: Double, lng: Double): DoubleArray {
        val p = CoordinateConverter(app).from(CoordinateConverter.CoordType.GPS).coord(DPoint(lat, lng)).convert()
        return doubleArrayOf(p.latitude, p.longitude)
    }

    /** Runs the app on while the GPS keeps sending its fix, until the condition holds. */
    fun waitLocated(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            fix?.let { shadowOf(lm).simulateLocation(Location(it).apply { time = System.currentTimeMillis() }) }
            AppDriver.runFor(100)
            if (condition()) return true
            Thread.sleep(20)
        }
        return condition()
    }

    /** Answers the camera the app started with a photo written where it asked. */
    fun takePhoto(activity: Activity) {
        val intent: Intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no camera started")
        if (intent.action != MediaStore.ACTION_IMAGE_CAPTURE) throw AssertionError("started ${intent.action}")
        val uri = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val file = File(StoragePaths.photoDir, uri.lastPathSegment!!)
        file.parentFile.mkdirs()
        file.writeBytes(Base64.getDecoder().decode(PNG))
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null)
    }

    private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
}
