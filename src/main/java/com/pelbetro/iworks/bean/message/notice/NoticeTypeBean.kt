package com.pelbetro.iworks.bean.message.notice

import java.io.Serializable

/**
 * 消息通知类型 bean
 */
data class NoticeTypeBean(
    var id :Int? =0,
    var noticeTypeName :String? = null
):Serializable
