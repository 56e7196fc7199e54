/*
 * Gson type token that lets Gson parse JSON into AppointmentBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.product.AppointmentBean

class AppointmentTypeToken : TypeToken<AppointmentBean>()
