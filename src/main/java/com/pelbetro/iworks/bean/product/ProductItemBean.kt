package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * 产品列表项
 */
data class ProductItemBean(
        var id: Int? = 0,
        var projectName: String? = null,//名字
        var typeText: String? = null,//类型
        var projectAmount: Int? = 0,//总额
        var rate: String? = null,//范围
        var progress: Int? = 0,//进度
        var one: Int? = 0,
        var two: Int? = 0,
        var three: Int? = 0,
        var investmentMoneyZc: Int? = 0,
        var term: Int? = 0
) : Serializable
