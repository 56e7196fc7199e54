/*
 * Holds a capacity record: an id with total and surplus amounts, all defaulting to zero.
 */
package com.pelbetro.iworks.bean.network_disk

import java.io.Serializable

data class CapacityBean(
    var id: Int? = 0,
    var totalCapacity: Long? = 0,
    var surplusCapacity: Long? = 0,
) : Serializable
