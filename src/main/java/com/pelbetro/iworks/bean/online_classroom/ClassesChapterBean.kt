/*
 * Chapter entry: id, name, duration, URL and fileType, each nullable with a default.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class ClassesChapterBean(
    var id: Int? = 0,
    var name: String? = null,
    var duration: Int? = 0,
    var url: String? = null,
    var fileType: Int? = 0
) : Serializable
