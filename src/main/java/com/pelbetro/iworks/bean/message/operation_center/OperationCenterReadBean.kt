package com.pelbetro.iworks.bean.message.operation_center

import java.io.Serializable

data class OperationCenterReadBean(
        var total: Int? = 0,
        var pageNum: Int? = 0,
        var isFirstPage: Boolean = false,
        var isLastPage: Boolean = false,
        var hasPreviousPage: Boolean = false,
        var hasNextPage: Boolean = false,
        //数据
        var list: MutableList<OperationCenterItemBean> = ArrayList()
): Serializable
