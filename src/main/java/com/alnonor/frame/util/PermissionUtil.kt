/*
 * Matches permission results to callbacks by request code. Callbacks sit in a shared SparseArray
 * keyed by code, and an atomic counter is kept beside it for numbering. onRequestPermissionsResult
 * takes the arguments of the system permission result, looks up the callback, removes it and
 * reports the outcome once.
 */
package com.alnonor.frame.util

import android.content.pm.PackageManager
import android.util.SparseArray
import java.util.concurrent.atomic.AtomicInteger

/**
 * 权限请求框架
 */
class PermissionUtil {

    companion object {
        private val requestCodeCounter = AtomicInteger(0)
        private val callbacks = SparseArray<PermissionCallback>()

        /**
         * 回调权限请求结果
         */
        @Suppress("UNUSED_PARAMETER")
        fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
        ) {
            // An unknown request code returns without any effect.
            val callback = callbacks[requestCode]
            callback?.let {
                // remove the callback so it fires only once
                callbacks.remove(requestCode)

                // One entry that is not granted is enough to call onDenied and stop; an empty
                // grantResults array reaches onGranted.
                for (grantResult in grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        it.onDenied()
                        return
                    }
                }

                it.onGranted()
            }
        }


    }

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

}
