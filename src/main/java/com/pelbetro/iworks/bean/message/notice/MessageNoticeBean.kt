package com.pelbetro.iworks.bean.message.notice

import com.pelbetro.iworks.bean.ListBean
import java.io.Serializable

/**
 * 通知消息
 */
data class MessageNoticeBean(
//    已读通知：包含分页属性和消息列表
    var readList: ListBean<MessageNoticeItemBean>? = null,
//    未读通知
    var notReadList: MutableList<MessageNoticeItemBean> = arrayListOf()
) : Serializable
