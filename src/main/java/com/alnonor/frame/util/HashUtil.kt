/*
 * Returns the MD5 of a string's UTF-8 bytes as lowercase hex, or null for blank input or when the
 * digest throws.
 */
package com.alnonor.frame.util

import java.nio.charset.Charset
import java.security.MessageDigest

object HashUtil {
    fun md5(source: String): String? {
        if (!source.isBlank()) {
            try {
                val md5 = MessageDigest.getInstance("md5")
                md5.reset()
                md5.update(source.toByteArray(Charset.forName("utf-8")))
                val encrypted = md5.digest()
                val sb = StringBuffer()
                for (i in encrypted) {
                    // Masking with 0xFF turns each signed byte into 0 to 255. Values below 16 get
                    // a leading zero, so 10 becomes "0a" and the result always has 32 characters.
                    val j = i.toInt() and 0xFF
                    if (Integer.toHexString(j).length == 1) {
                        sb.append("0")
                    }
                    sb.append(Integer.toHexString(j))
                }
                return sb.toString()
            } catch (ignored: Exception) {
            }

        }

        return null
    }
}
