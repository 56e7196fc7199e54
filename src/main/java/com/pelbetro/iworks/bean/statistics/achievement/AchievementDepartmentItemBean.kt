/*
 * Builds a department tree in which each item holds an id, a name and child items of the same
 * type.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementDepartmentItemBean(var id:Int? = 0,
                                         var depName:String? = null,
                                         var childList:List<AchievementDepartmentItemBean> = ArrayList()):Serializable
