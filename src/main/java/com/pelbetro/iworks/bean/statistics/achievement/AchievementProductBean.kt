/*
 * Describes a recursive product node: child holds nested nodes of the same type and is empty by
 * default.
 */
package com.pelbetro.iworks.bean.statistics.achievement

import java.io.Serializable

/**
 * Not a data class, so equals and hashCode compare by reference.
 */
class AchievementProductBean(
    var classId: Int? = 0,
    var className: String? = null,
    var parentClassId: Int? = 0,
    var productId: Int? = 0,
    var productName: String? = null,
    var productPerformance: Double? = 0.0,
    var percentage: Double? = 0.0,
    var child: List<AchievementProductBean> = ArrayList()
) : Serializable
