package com.pelbetro.iworks.bean.message.operation_center

import java.io.Serializable

data class OperationCenterItemBean(
        //id
        var noticeId: Int? = 0,
        //标题
        var title: String? = null,
        //内容
        var body: String? = null,
        //时间
        var sendTime: String? = null,
        //是否为已读
        var isReadBoo: Boolean = true,
        //消息类型---所属卡的类型
        var objectType: Int? = 0,
        //卡 id
        var objectId: Int? = 0,
        //内容
        var operationMessageVO: OperationCenterItemDataBean? = null
): Serializable
