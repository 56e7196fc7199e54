/*
 * Serializable pair of a rate string and an integer amount that defaults to 0.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class ProductContentRateBean(
        var rate: String? = null,//收益率
        var money: Int? = 0//金额
) : Serializable
