package com.pelbetro.iworks.bean

import java.io.Serializable

/**
 * WeChat's answer to sns/oauth2/access_token (WxApiService.getAccessToken); the names are the
 * answer's JSON keys.
 */
data class WxLoginBean(
    var access_token: String? = null,
    var expires_in: Int? = 0,
    var refresh_token: String? = null,
    var openid: String? = null,
    var scope: String? = null,
    var unionid: String? = null
) : Serializable
