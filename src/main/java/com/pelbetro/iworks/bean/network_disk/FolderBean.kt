/*
 * Describes a folder by id, name, an Int root marker and its parent id.
 */
package com.pelbetro.iworks.bean.network_disk

import java.io.Serializable

data class FolderBean(
    var id: Int? = 0,
    var name: String? = null,
    var isRoot: Int? = 0,
    var parentId: Int? = 0,
) : Serializable
