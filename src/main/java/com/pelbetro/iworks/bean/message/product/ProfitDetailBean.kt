/*
 * Carries one profit record's order, product, term and customer fields; numeric fields default to
 * zero and text fields to null.
 */
package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

data class ProfitDetailBean(
    var paidInter: Double? = 0.0,
    var orderNo: String? = null,
    var productName: String? = null,
    var term: Int? = 0,
    var statusText: String? = null,
    var paidTim: Int? = 0,
    var customerName: String? = null,
    var phone: String? = null,
    var idCard: String? = null
) : Serializable
