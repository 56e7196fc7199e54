/*
 * Gson type token that lets Gson parse JSON into NoticeBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.notice.NoticeBean

class NoticeInfoTypeToken : TypeToken<NoticeBean>()
