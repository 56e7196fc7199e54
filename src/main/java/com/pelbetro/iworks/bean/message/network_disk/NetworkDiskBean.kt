package com.pelbetro.iworks.bean.message.network_disk

import java.io.Serializable

/**
 * 网盘消息
 */
data class NetworkDiskBean(
//    已读通知：包含分页属性和消息列表
    var readList: NetworkDiskReadBean? = null,
//    未读通知
    var notReadList: MutableList<NetworkDiskItemBean> = arrayListOf(),
) : Serializable
