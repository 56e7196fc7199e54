/*
 * Gson type token that lets Gson parse JSON into MessageNoticeBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.notice.MessageNoticeBean

class MessageNoticeTypeToken : TypeToken<MessageNoticeBean>()
