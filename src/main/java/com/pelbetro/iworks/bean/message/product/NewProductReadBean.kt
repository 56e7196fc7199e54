/*
 * Holds one page of new-product items with total, page number and paging flags; every field
 * defaults to zero, false or empty.
 */
package com.pelbetro.iworks.bean.message.product

import java.io.Serializable

data class NewProductReadBean(
    var total: Int? = 0,
    var pageNum: Int? = 0,
    var isFirstPage: Boolean = false,
    var isLastPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var hasNextPage: Boolean = false,
    var list: List<NewProductItemBean> = mutableListOf()
) : Serializable
