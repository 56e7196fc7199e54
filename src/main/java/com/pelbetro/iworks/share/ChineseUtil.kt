/*
 * Tests only the first UTF-16 unit of a string against one Unicode range; null or empty input
 * gives false.
 */
package com.pelbetro.iworks.share

object ChineseUtil {

    /**
     * 判断字符串是否以汉字开头
     */
    fun isChinese(str: String?): Boolean {
        val regex = "[\u0391-\uFFE5]".toRegex()
        return if (str != null && str.isNotEmpty()) {
            regex.matches(str.substring(0, 1))
        } else false
    }

}
