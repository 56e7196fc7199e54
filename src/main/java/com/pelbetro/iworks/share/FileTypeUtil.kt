package com.pelbetro.iworks.share

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * 文件识别: the file's content fingerprint that the network disk sends as fileMD5, so the server
 * can recognise a file it already holds (fast upload).
 */
object FileTypeUtil {

    /**
     * @return the MD5 of the file's bytes as 32 lowercase hex digits, or null when the file
     * cannot be read
     */
    fun getFileType(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            FileInputStream(file).use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    // Only the bytes actually read are hashed, since the last chunk is usually
                    // short.
                    val read = input.read(buffer)
                    if (read == -1) break
                    digest.update(buffer, 0, read)
                }
            }
            // "%02x" pads each byte to two hex digits, and a negative byte prints unsigned, so -1
            // gives "ff".
            digest.digest().joinToString("") { String.format("%02x", it) }
        } catch (e: Exception) {
            // Any failure, such as a missing or unreadable file, yields null.
            null
        }
    }
}
