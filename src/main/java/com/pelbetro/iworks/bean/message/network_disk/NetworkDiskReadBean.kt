/*
 * Serializable page of read network-disk notices, holding paging counts, position flags and that
 * page's NetworkDiskItemBean list.
 */
package com.pelbetro.iworks.bean.message.network_disk

import java.io.Serializable

/**
 * With defaults alone, counts are 0, the list is empty, and every flag is false, including
 * isFirstPage.
 */
data class NetworkDiskReadBean(
    //分页属性————————————————————————————————————————————————
//当前返回总条数
    var total: Int? = 0,
//   当前页位置
    var pageNum: Int? = 0,
//   是否是第一页
    var isFirstPage: Boolean = false,
//   是否是最后一页
    var isLastPage: Boolean = false,
//   是否有前一页
    var hasPreviousPage: Boolean = false,
//   是否有下一页
    var hasNextPage: Boolean = false,

    //列表————————————————————————————————————————————————
    var list: MutableList<NetworkDiskItemBean> = arrayListOf(),
) : Serializable
