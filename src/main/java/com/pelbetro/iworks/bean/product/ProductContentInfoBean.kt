/*
 * Serializable holder for a product's type, return bounds, term, introduction, release text and
 * attachments.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * filesList starts as an empty mutable list, and its entries may be null.
 */
data class ProductContentInfoBean(
        var typeText: String? = null,//类型
        var rate: String? = null,//收益
        var rateMax: String? = null,//收益
        var varTerm: String? = null,//日期
        var term: Int? = 0,//日期
        var introduce: String? = null,//投资介绍
        var releaseDateText: String? = null,//发布
        var filesList: MutableList<ProductContentFileBean?> = mutableListOf()//附件
) : Serializable
