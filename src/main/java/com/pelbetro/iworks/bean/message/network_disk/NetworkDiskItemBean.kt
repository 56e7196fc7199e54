/*
 * Serializable data class for one network-disk notice; every field has a default.
 */
package com.pelbetro.iworks.bean.message.network_disk

import java.io.Serializable

/**
 * isReadBoo defaults to true, so an item built without that value counts as read.
 */
data class NetworkDiskItemBean(
//    通知ID
        var noticeId: Int? = 0,
//    通知标题
        var title: String? = null,
//    通知内容
        var body: String? = null,
//    推送时间
        var sendTime: String? = null,
//    是否已读
        var isReadBoo: Boolean = true
) : Serializable
