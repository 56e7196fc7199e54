package com.pelbetro.iworks.bean.message.operation_center

import java.io.Serializable

data class OperationCenterBean(
        //已阅读
        var readList: OperationCenterReadBean? = null,
        //未读取
        var notReadList: MutableList<OperationCenterItemBean> = ArrayList()
): Serializable
