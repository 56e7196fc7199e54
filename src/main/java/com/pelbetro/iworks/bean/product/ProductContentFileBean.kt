/*
 * Serializable holder for one attachment's name, key, URL and size, all nullable text.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class ProductContentFileBean(
        var attachName: String? = null,//附件名
        var attachKey: String? = null,//附件key
        var attachUrl: String? = null,//附件链接
        var size: String? = null//附件大小
) : Serializable
