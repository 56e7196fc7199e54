package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

//未读的预约成功提醒
data class AppointmentBean(
        var readList: AppointmentReadBean? = null,
        var notReadList: List<AppointmentItemBean> = ArrayList()
) : Serializable
