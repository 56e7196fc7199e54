/*
 * Describes one typed block of a notice's detail content, holding text or image fields.
 */
package com.pelbetro.iworks.bean.message.notice

import java.io.Serializable

data class NoticeDetailItemBean(
    var type: Int,//0正文Span 1图片 2 excel
    var text: String? = null,
    var textStyle: Int? = null,
    var image: String? = null,
    var imageWidth: Int? = null,
    var imageHeight: Int? = null
) : Serializable {
    /**
     * True only when both blocks are type 0 with equal textStyle; the text itself is not compared.
     */
    fun isSameText(bean: NoticeDetailItemBean): Boolean {
        if (type == bean.type && type == 0) {
            return textStyle == bean.textStyle
        }
        return false
    }
}
