package com.pelbetro.iworks.bean.message.clue

import java.io.Serializable

/**
 * 线索消息中列表数据
 */
data class ClueItemBean(
    /**
     * 通知id
     */
    var noticeId: Int? = 0,
    /**
     * 线索id
     */
    var userId: Int? = 0,
    var avatar: String? = null,
    var name: String? = null,
    /**
     * 内容
     */
    var body: String? = null,
    /**
     * 时间 yyyy-MM-dd HH:mm:ss
     */
    var sendTime: String? = null,
    /**
     * 是否已读
     */
    var isReadBoo: Boolean = true
) : Serializable
