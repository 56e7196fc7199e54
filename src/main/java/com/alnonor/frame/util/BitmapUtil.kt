/*
 * Writes bitmaps to files, rotates them, and reads the EXIF orientation of an image file.
 * getExifRotation and rotateBitmap together let a caller turn a camera photo upright before
 * saveBitmap stores it.
 */
package com.alnonor.frame.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream

object BitmapUtil {
    fun saveBitmap(
        bitmap: Bitmap,
        path: String,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100
    ): Boolean {
        // A blank path returns false without touching the disk.
        if (path.isBlank()) return false
        var out: FileOutputStream? = null
        var result = false
        try {
            val f = File(path)
            val pp = f.parentFile
            // Missing parent folders are created first, so that FileOutputStream can open the
            // file.
            if (!pp.exists()) {
                pp.mkdirs()
            }
            out = FileOutputStream(f)
            // Any exception leaves result false; whenever the stream was opened, it is flushed and
            // closed in finally.
            result = bitmap.compress(format, quality, out)
        } catch (e: Exception) {
        } finally {
            out?.flush()
            out?.close()
        }
        return result
    }

    fun rotateBitmap(bitmap: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.setRotate(degree)
        // The matrix maps the whole source, and filter true smooths the turned pixels; a turn of
        // 90 or 270 degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 读取图片的旋转的角度
     */
    fun getExifRotation(path: String): Int {
        var rotation = 0
        try {
            val exifInterface = ExifInterface(path)
            // A missing tag defaults to 1, the normal orientation. Flipped or other values, and
            // any read error, give 0; ORIENTATION_ROTATE_90 gives 90.
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
            }
        } catch (e: Exception) {
        }

        return rotation
    }
}
