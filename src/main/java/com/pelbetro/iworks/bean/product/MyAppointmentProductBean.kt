package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * 我的预约-产品
 */
data class MyAppointmentProductBean(
    var total: Int? = 0,
    var pageNum: Int? = 0,
    var isFirstPage: Boolean = false,
    var isLastPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var hasNextPage: Boolean = false,
    var list: MutableList<MyAppointmentProductItemBean> = ArrayList()
) : Serializable
