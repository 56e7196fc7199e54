/*
 * Holds one page of a paged product list: totals, page-position flags and that page's items.
 */
package com.pelbetro.iworks.bean.product

import java.io.Serializable

data class ProductBean(
        var total: Int? = 0,
        var pageNum: Int? = 0,
        var isFirstPage: Boolean = false,
        var isLastPage: Boolean = false,
        var hasPreviousPage: Boolean = false,
        var hasNextPage: Boolean = false,
        var list: MutableList<ProductItemBean> = ArrayList()
) : Serializable
