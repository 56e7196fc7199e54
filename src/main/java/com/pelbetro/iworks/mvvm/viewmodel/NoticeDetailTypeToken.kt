/*
 * Gson type token that lets Gson parse JSON into NoticeDetailBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.notice.NoticeDetailBean

class NoticeDetailTypeToken : TypeToken<NoticeDetailBean>()
