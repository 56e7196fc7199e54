package com.pelbetro.iworks.bean.message.notice

import java.io.Serializable

/**
 * 通知消息中列表数据
 */
data class MessageNoticeItemBean(
    var id: Int = 0,
    var createBy: String? = null,
    /**
     *封面地址
     */
    var cover: String? = null,
    /**
     * 标题
     */
    var noticeTitle: String? = null,
    /**
     * 标签
     */
    var subtitle: String? = null,
    /**
     * 多个标签
     */
    var subtitles: String? = null,
    /**
     * 公告通知类型
     */
    var noticeSign: String? = null,
    /**
     * 类型
     */
    var type: Int? = 0,
    /**
     * 时间
     */
    var sendTime: Long? = 0,
    /**
     * 类型 5、6 引用的通知
     */
    var noticeModel: MessageNoticeItemBean? = null,
    /**
     * 是否已读
     */
    var isRead: Boolean = true
) : Serializable
