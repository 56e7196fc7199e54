/*
 * Gson type token for List<NoticeTypeBean>; subclassing keeps the element type.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.notice.NoticeTypeBean

class NoticeTypeListTypeToken : TypeToken<List<NoticeTypeBean>>()
