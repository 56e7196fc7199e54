/*
 * Serializable holder for one page of ProfitItemBean entries, with a total, a page number and four
 * boolean page-position flags; each instance starts with its own empty mutable list.
 */
package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

data class ProfitReadBean(var total: Int? = 0,
                          var pageNum: Int? = 0,
                          var isFirstPage: Boolean = false,
                          var isLastPage: Boolean= false,
                          var hasPreviousPage: Boolean = false,
                          var hasNextPage: Boolean = false,
                          var list: MutableList<ProfitItemBean> = mutableListOf()): Serializable
