package com.pelbetro.iworks.bean.message.clue

import com.pelbetro.iworks.bean.ListBean
import java.io.Serializable

/**
 * 线索消息
 */
data class ClueBean(
//    已读通知：包含分页属性和消息列表
    var readList: ListBean<ClueItemBean>? = null,
//    未读通知
    var notReadList: MutableList<ClueItemBean> = arrayListOf()
) : Serializable
