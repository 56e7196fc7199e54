/*
 * Tree node: child holds nested TypeBean entries and is empty by default.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class TypeBean(
    var id: Int? = 0,
    var name: String? = null,
    var child: List<TypeBean> = arrayListOf()
) : Serializable {
}
