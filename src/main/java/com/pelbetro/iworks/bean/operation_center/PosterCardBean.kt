/*
 * Holds four nullable strings for a card: name, phone, headUrl and appletsCodeImg.
 */
package com.pelbetro.iworks.bean.operation_center

import java.io.Serializable

data class PosterCardBean(
    var name: String? = null,
    var phone: String? = null,
    var headUrl: String? = null,
    var appletsCodeImg: String? = null,
) : Serializable
