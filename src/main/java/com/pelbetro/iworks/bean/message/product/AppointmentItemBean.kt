package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

//未读的预约成功提醒
data class AppointmentItemBean(
        var noticeId: Int? = 0,
        /**
         * 预约编号，AppointmentId
         */
        var appointmentId: Int? = 0,
        /**
         * 消息标题
         */
        var title: String? = null,
        /**
         * 消息内容
         */
        var body: String? = null,
        /**
         * 通知发送时间
         */
        var sendTime: String? = null,
        /**
         * 状态
         */
        var status: Int? = 0,
        var isReadBoo: Boolean = true
) : Serializable
