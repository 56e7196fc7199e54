/*
 * Banner data: class id, image URL and click flag, all nullable.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class BannerBean(
    var classId: Int? = 0,
    var imageUrl: String? = null,
    var isClick: Boolean? = false
) : Serializable
