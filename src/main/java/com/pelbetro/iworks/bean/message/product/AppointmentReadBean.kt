package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

//已读的预约成功提醒
data class AppointmentReadBean(
        var total: Int? = 0,
        var pageNum: Int? = 0,
        var isFirstPage: Boolean = false,
        var isLastPage: Boolean = false,
        var hasPreviousPage: Boolean = false,
        var hasNextPage: Boolean = false,
        var list: List<AppointmentItemBean> = ArrayList()
) : Serializable
