package com.pelbetro.iworks.bean.message.assistant

import java.io.Serializable

data class AssistantReadBean(
    var total: Int? = 0,
    var pageNum: Int? = 0,
    var isFirstPage: Boolean = false,
    var isLastPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var hasNextPage: Boolean = false,
    var list: List<AssistantItemBean> = ArrayList()
) : Serializable
