package com.pelbetro.iworks.bean.message.online_classroom

import java.io.Serializable

data class OnlineClassroomReadBean(var total: Int? = 0,
                                   var pageNum: Int? = 0,
                                   var isFirstPage: Boolean = false,
                                   var isLastPage: Boolean = false,
                                   var hasPreviousPage: Boolean = false,
                                   var hasNextPage: Boolean = false,
                                   var list: List<OnlineClassroomItemBean> = ArrayList()) : Serializable
