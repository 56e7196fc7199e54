/*
 * Holds one business card's details as a mutable data class that implements Serializable, so an
 * instance can be written with Java object serialization.
 */
package com.pelbetro.iworks.bean.business_card

import java.io.Serializable

/**
 * Every property has a default, so the class can be built with no arguments. Most start as null,
 * the counters and timestamp start at zero, and lookHeadList starts as an empty list and is never
 * null. Equality and copy cover all properties.
 */
data class BusinessCardBean(
    var headUrl: String? = null,
    var headUrlLink: String? = null,
    var businessShortName: String? = null,
    var fullBusinessName: String? = null,
    var name: String? = null,
    var position: String? = null,
    var phone: String? = null,
    var email: String? = null,
    var address: String? = null,
    var lookCount: Int? = 0,
    var lookHeadList: MutableList<String> = mutableListOf(),
    var introduce: String? = null,
    var introduceAudioUrl: String? = null,
    var introduceAudioUrlLink: String? = null,
    var examineStatus: Int? = 0,
    var appletsCode: String? = null,
    var appletsCodeImg: String? = null,
    var businessCode: String? = null,
    var examineTime: Long? = 0L,
    var socialCode: String? = null,
    var businessType: String? = null,
    var businessLogoUrl: String? = null,
    var businessLogoUrlLink: String? = null,
    var wechatNumber: String? = null,
    var wechatBusinessCardUrl: String? = null,
    var wechatBusinessCardUrlLink: String? = null,
) : Serializable
