package com.pelbetro.iworks.bean.message.assistant

import java.io.Serializable

data class AssistantBean(
    var readList: AssistantReadBean? = null,
    var notReadList: List<AssistantItemBean> = ArrayList()
) : Serializable
