/*
 * Serializable holder of an avatar, name, operator name and phone number; as a plain class rather
 * than a data class, it compares by identity.
 */
package com.pelbetro.iworks.bean.clue

import java.io.Serializable

class TransformationErrorBean(
    //头像
    var avatar: String? = null,
    //姓名
    var name: String? = null,
    //操作人
    var staffName: String? = null,
    //电话
    var phone: String? = null
):Serializable
