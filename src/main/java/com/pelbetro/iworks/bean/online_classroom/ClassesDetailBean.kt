/*
 * Class detail whose chapter list is non-null and empty by default, while every other field may be
 * null.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class ClassesDetailBean(
    var id: Int? = 0,
    var name: String? = null,
    var type: String? = null,
    var duration: Int? = 0,
    var viewCount: Int? = 0,
    var content: String? = null,
    var image: String? = null,
    var list: List<ClassesChapterBean> = arrayListOf()
) : Serializable
