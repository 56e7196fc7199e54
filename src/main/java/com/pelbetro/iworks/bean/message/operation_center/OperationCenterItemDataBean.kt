package com.pelbetro.iworks.bean.message.operation_center

import java.io.Serializable

data class OperationCenterItemDataBean(
        //id
        var id: Int? = 0,
        //标题
        var title: String? = null,
        //标题图
        var coverUrl: String? = null,
        //带图的文章全文浏览量
        var timeVisited: Int? = 0,
        //带静图的公众号文章全文浏览人数
        var viewPerson: Int? =0,
        //跳转URL
        var pathUrl: String? = null,
        //简介
        var summary: String? = null,
        //分享图片（二维码）
        var appletsCodeImg: String? = null,
        var year: String? = null,
        var month: String? = null
): Serializable
