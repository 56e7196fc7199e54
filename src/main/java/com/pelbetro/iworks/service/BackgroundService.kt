/*
 * Deletes one of the app's storage directories on the IntentService worker thread. The directory
 * is chosen by a Type enum passed as a serializable "action" extra, and callers use start, which
 * packs the enum and starts the service from an activity.
 */
package com.pelbetro.iworks.service

import android.app.IntentService
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.storage.StoragePaths

class BackgroundService : IntentService("background") {

    enum class Type(val value: Int) {
        DELETE_AVATAR_FILE_DIR(0),
        DELETE_PHOTO_FILE_DIR(1),
        DELETE_FILE_FILE_DIR(2)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null)
            return

        try {
            // A missing or non-Type extra makes this cast throw; the empty catch below drops that,
            // along with any failure from the deletion.
            val type = intent.getSerializableExtra("action") as Type
            val dir = when (type) {
                Type.DELETE_AVATAR_FILE_DIR -> StoragePaths.avatarDir
                Type.DELETE_PHOTO_FILE_DIR -> StoragePaths.photoDir
                Type.DELETE_FILE_FILE_DIR -> StoragePaths.fileDir
                else -> return
            }

            DirectoryUtil.deleteDirectory(dir)
        } catch (e: Exception) {

        }
    }

    companion object {
        fun start(activity: AppCompatActivity, type: Type) {
            val intent = Intent(activity, BackgroundService::class.java).putExtra("action", type)
            activity.startService(intent)
        }
    }
}
