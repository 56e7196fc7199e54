package com.pelbetro.iworks.storage

/**
 * The preference key of each stored value, one name per value: whoever writes a value and whoever
 * reads it use the same key. Constants.PreferenceKeys is this same object.
 */
object PreferenceKeys {
    /** 登录token */
    const val loginTokenKey = "login_token"

    /** 登录账户 (手机号) */
    const val loginAccountKey = "login_account"

    /** 用户信息, UserInfoBean as JSON */
    const val userInfoKey = "user_info"

    /** 会话信息, removed at logout */
    const val sessionKey = "session"

    /**
     * Renaming any key string here makes values already saved under the old string unreadable.
     */
    const val sessionExtraKey = "session_extra"

    /** 已同意用户协议 */
    const val guideShownKey = "guide_shown"

    /** 已看过的引导页版本 */
    const val guideValueKey = "guide_value"
}
