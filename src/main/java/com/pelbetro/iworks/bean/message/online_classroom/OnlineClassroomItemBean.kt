package com.pelbetro.iworks.bean.message.online_classroom

import java.io.Serializable

data class OnlineClassroomItemBean(var noticeId: Int? = 0,
                                   /** 直播课程id */
                                   var onlineClassId: Int? = 0,
                                   var title: String? = null,
                                   var body: String? = null,
                                   var sendTime: String? = null,
                                   var isReadBoo: Boolean = true) : Serializable
