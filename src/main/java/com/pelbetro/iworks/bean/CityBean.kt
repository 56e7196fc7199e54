/*
 * Serializable tree node: childList holds nested CityBean entries, empty by default.
 */
package com.pelbetro.iworks.bean

import java.io.Serializable

data class CityBean (
    var id: Int? = 0 ,
    var name: String? = null ,
    var level: Int? = 0 ,
    var childList: MutableList<CityBean> = ArrayList()
): Serializable
