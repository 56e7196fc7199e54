/*
 * Serializable page of results of type T: paging counters and flags plus the list itself, empty by
 * default.
 */
package com.pelbetro.iworks.bean

import java.io.Serializable

data class ListBean<T>(
    var total: Int? = 0,
    var pageNum: Int? = 0,
    var isFirstPage: Boolean = false,
    var isLastPage: Boolean = false,
    var hasPreviousPage: Boolean = false,
    var hasNextPage: Boolean = false,
    var list: MutableList<T> = ArrayList()
) : Serializable
