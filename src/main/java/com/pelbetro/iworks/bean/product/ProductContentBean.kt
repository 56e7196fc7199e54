/*
 * Groups everything shown for one product: three counts, a bespeak amount, info and detail
 * objects, and rate, process and question lists.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * Every field has a default, so a no-argument instance is possible.
 */
data class ProductContentBean(
        var one: Int? = 0,
        var two: Int? = 0,
        var three: Int? = 0,
        var bespeakMoney: Int? = 0,
    var productInfo: ProductContentInfoBean? = null,
    var productDetail: ProductContentDetailBean? = null,
    var rateList: MutableList<ProductContentRateBean> = ArrayList(),
    var processList: MutableList<ProductContentQuestionBean> = ArrayList(),
    var questionList: MutableList<ProductContentQuestionBean> = ArrayList()
) : Serializable
