/*
 * Gson type token keeping the generic List<LoginDeviceBean> type for parsing.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.user.LoginDeviceBean

class LoginDeviceListTypeToken : TypeToken<List<LoginDeviceBean>>()
