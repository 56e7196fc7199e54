/*
 * Carries the full detail of one notice: its content, whether reading is required, whether this
 * user has read it, the notice type, the send time and read statistics.
 */
package com.pelbetro.iworks.bean.message.notice

import java.io.Serializable

/**
 * Every property is a nullable var, so even counts that default to 0 may be null and need
 * checking.
 */
data class NoticeDetailBean(
    var id: Int? = 0,
    var createBy: String? = null,
    var cover: String? = null,
    var noticeTitle: String? = null,
    var noticeText: String? = null,//H5给详情页,已经替换底线标签
    var isClickRead: Int? = 0,//该通知是否需要求阅读0否1（必读1和非必读都为1）
    var userIsClickRead: Int? = 0,//用户是否已读0否1该通知
    var noticeSign: String? = null,//版本标识
    var type: Int? = 0, //0 公司通知，1系统通知(统计显示和列表区分)
    var sendTime: Long? = 0L,
    var personCount: Int? = 0,
    var readCount: Int? = 0,
    var notReadCount: Int? = 0,
    var notClickReadCount: Int? = 0//(用户是否已读0否1为1的必定是0)
) : Serializable
