/*
 * Groups two ClassesBean lists, news and hots, each empty by default.
 */
package com.pelbetro.iworks.bean.online_classroom

import java.io.Serializable

data class HomeBean(
    var news: List<ClassesBean> = arrayListOf(),
    var hots: List<ClassesBean> = arrayListOf()
) : Serializable
