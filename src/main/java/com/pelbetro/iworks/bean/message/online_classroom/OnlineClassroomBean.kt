package com.pelbetro.iworks.bean.message.online_classroom

import java.io.Serializable

data class OnlineClassroomBean(var readList: OnlineClassroomReadBean? = null,
                               var notReadList: List<OnlineClassroomItemBean> = ArrayList()) : Serializable
