/*
 * Holds a nullable name and mac string pair, Serializable, both defaulting to null.
 */
package com.pelbetro.iworks.bean.attendance

import java.io.Serializable

data class GroupInfoWifiBean(
        var name: String?   = null,
        var mac: String?   = null
) : Serializable
