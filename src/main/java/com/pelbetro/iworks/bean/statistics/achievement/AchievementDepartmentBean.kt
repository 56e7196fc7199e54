/*
 * Names one department by id and name and lists the department items it manages, empty by default.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

data class AchievementDepartmentBean(var manageDepts:List<AchievementDepartmentItemBean> = ArrayList(),
                                     var deptId:Int? = 0,
                                     var depName:String? = null):Serializable
