package com.pelbetro.iworks.bean.message.assistant

import java.io.Serializable

data class AssistantItemBean(
    var id: Int? = 0,
    var pid: Int? = 0,
    var createBy: String? = null,
    var createTime: Long? = 0,
    var businessId: Int? = 0,
    var businessName: String? = null,
    var avatar:String? = null,
    var status: Int? = 0,
    var personalAvatar: String? = null,
    var helpType: Int? = 0,
    var isRead: Boolean = true,
    var title: String? = null,
    var body: String? = null
) : Serializable
