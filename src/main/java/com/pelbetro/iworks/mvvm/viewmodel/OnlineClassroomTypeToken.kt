/*
 * Gson type token that lets Gson parse JSON into OnlineClassroomBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.online_classroom.OnlineClassroomBean

class OnlineClassroomTypeToken : TypeToken<OnlineClassroomBean>()
