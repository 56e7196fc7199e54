/*
 * Holds one page of notice items, with the total count, the page number and flags saying whether
 * earlier or later pages exist.
 */
package com.pelbetro.iworks.bean.message.notice

import java.io.Serializable

data class NoticeBean(
    var total: Int? = 0,
    var pageNum: Int? = 0,
    var isFirstPage: Boolean = false,
    var isLastPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var hasNextPage: Boolean = false,
    var list: MutableList<NoticeItemBean> = ArrayList()
) : Serializable
