/*
 * Holds one page of customer asset items along with its paging state, and the whole object is
 * serializable.
 */
package com.pelbetro.iworks.bean.customer

import java.io.Serializable

/**
 * total and pageNum are nullable but default to 0, the page flags default to false, and list
 * starts as an empty mutable list.
 */
data class CustomerAssetManagementBean(var total: Int ?= 0,
                                  var pageNum: Int ?= 0,
                                  var isFirstPage : Boolean = false,
                                  var isLastPage: Boolean = false,
                                  var hasPreviousPage: Boolean = false,
                                  var hasNextPage: Boolean = false,
                                  var list : MutableList<CustomerAssetManagementItemBean> = mutableListOf()):Serializable
