/*
 * Holds one project's detail record: id, name, status, amounts, progress, and its dates as text.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

/**
 * Absent numeric fields default to 0, while absent strings stay null.
 */
data class ProductContentDetailBean(
        var id: Int? = 0,
        var projectName: String? = null,
        var status: Int? = 0,
        var investmentMoneyZc: Int? = 0,
        var projectAmount: Int? = 0,
        var progress: Int? = 0,
        var createTimeText: String? = null,
        var startDate: String? = null,
        var endDate: String? = null,
        var fundingDateText: String? = null,
        var endOverDate: String? = null,
        var recordInformation: String? = null
) : Serializable
