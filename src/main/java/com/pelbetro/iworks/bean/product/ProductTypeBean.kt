package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * 产品类型
 */
data class ProductTypeBean(
        var id: Int? = 0,
        var name: String? = null
) : Serializable
