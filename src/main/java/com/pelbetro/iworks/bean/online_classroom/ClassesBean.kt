/*
 * Class summary where every field is nullable with a default, so it can be built with no
 * arguments.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class ClassesBean(
    var id: Int? = 0,
    var name: String? = null,
    var image: String? = null,
    var duration: Int? = 0,
    var chapter: Int? = 0,
    var type: String? = null
) : Serializable
