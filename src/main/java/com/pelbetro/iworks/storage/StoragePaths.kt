/*
 * Directory paths under the external cache dir, each ending in a separator so file names append
 * directly.
 */
package com.pelbetro.iworks.storage

import com.pelbetro.iworks.manager.AppManager
import java.io.File

object StoragePaths {
    /**
     * Computed once on first access, so AppManager must already hold a context.
     */
    val avatarDir = AppManager.getInstance().applicationContext
        .getExternalCacheDir().getPath() + File.separator + "avatar" + File.separator
    val photoDir = AppManager.getInstance().applicationContext
        .getExternalCacheDir().getPath() + File.separator + "photo" + File.separator
    val fileDir = AppManager.getInstance().applicationContext
        .getExternalCacheDir().getPath() + File.separator + "file" + File.separator
}
