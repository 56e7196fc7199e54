/*
 * Builds file Uris and does small file and path tasks; a blank path ends each method early with
 * null or false. The name helpers split a path at its last separator and last dot, and PhotoUtil
 * uses them to derive sibling file names.
 */
package com.alnonor.frame.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

object DirectoryUtil {

    fun getFileUri(context: Context, path: String): Uri {
        val photoUri: Uri = if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 a content Uri comes from a FileProvider whose authority is the package
            // name plus ".provider", which must be declared in the manifest. Older versions get a
            // plain file Uri.
            FileProvider.getUriForFile(context, context.packageName + ".provider", File(path))
        } else Uri.fromFile(File(path))
        return photoUri
    }

    fun createFile(path: String): File? {
        if (path.isBlank()) return null
        val f = File(path)
        // An existing file is returned as is; if createNewFile throws, for example because the
        // parent is missing, the result is null.
        if (!f.exists()) {
            try {
                f.createNewFile()
            } catch (e: Exception) {
                return null
            }
        }
        return f
    }

    fun createDirectory(path: String): File? {
        if (path.isBlank()) return null
        val f = File(path)
        if (!f.exists()) {
            // The result of mkdirs is ignored, so the returned File may not exist.
            f.mkdirs()
        }
        return f
    }

    fun isExist(path: String): Boolean {
        if (path.isBlank()) return false
        val f = File(path)
        // Returns true only for a regular file; a directory gives false.
        return f.exists() && f.isFile
    }

    fun deleteFile(path: String): Boolean {
        if (path.isBlank()) return false
        val f = File(path)
        return if (f.exists() && f.isFile) {
            f.delete()
        } else false
    }

    fun deleteDirectory(path: String): Boolean {
        if (path.isBlank()) return false
        val f = File(path)
        return if (f.exists() && f.isDirectory) {
            f.deleteRecursively()
        } else false
    }

    fun getFileNameWithoutExtension(path: String): String? {
        if (path.isBlank()) return null
        val indexOfPoint = path.lastIndexOf(".")
        val indexOfSlash = path.lastIndexOf(File.separator)
        // "a/b.txt" gives "b", "b.txt" gives "b" and "a/b" gives "b". In "a.d/b" the dot comes
        // before the slash, so the result is also "b".
        return when {
            indexOfSlash == -1 -> {
                if (indexOfPoint != -1) {
                    path.substring(0, indexOfPoint)
                } else path
            }
            indexOfPoint == -1 ->
                path.substring(indexOfSlash + 1)
            indexOfSlash < indexOfPoint ->
                path.substring(indexOfSlash + 1, indexOfPoint)
            else -> path.substring(indexOfSlash + 1)
        }
    }

    fun getParentPath(path: String): String? {
        if (path.isBlank()) return null
        val indexOfSlash = path.lastIndexOf(File.separator)
        // With no separator the result is an empty string; "a/b.txt" gives "a".
        return if (indexOfSlash == -1) "" else path.substring(0, indexOfSlash)
    }

    fun getFileExtension(path: String): String? {
        if (path.isBlank()) return null
        val indexOfPoint = path.lastIndexOf(".")
        val indexOfSlash = path.lastIndexOf(File.separator)
        // "a/b.txt" gives "txt"; "a.d/b", "b" and a name ending in a dot all give "".
        return when {
            indexOfPoint == -1 -> ""
            indexOfSlash >= indexOfPoint -> ""
            else -> path.substring(indexOfPoint + 1)
        }
    }

    /**
     * A name as it may stand for a file or folder: surrounding blanks and the characters a file
     * name cannot hold (\ / : * ? " < > |) removed; "  a/b:c " gives "abc".
     */
    fun formatName(name: String): String {
        return name.trim().replace(Regex("[\\\\/:*?\"<>|]"), "")
    }
}
