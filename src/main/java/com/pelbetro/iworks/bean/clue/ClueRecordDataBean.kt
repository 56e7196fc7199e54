/*
 * Holds one picture or audio attachment of a ClueRecordBean: file key, URL and time.
 */
package com.pelbetro.iworks.bean.clue

import java.io.Serializable

data class ClueRecordDataBean(
    var fileKey: String? = null,
    var fileUrl: String? = null,
    var time:Long? = 0,
):Serializable
