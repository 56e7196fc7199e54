/*
 * Gson type token parsing JSON into UserInfoBean for third-party login.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.user.UserInfoBean

class ThirdPartyUserInfoTypeToken : TypeToken<UserInfoBean>()
