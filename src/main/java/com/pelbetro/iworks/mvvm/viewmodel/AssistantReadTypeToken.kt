/*
 * Gson type token that lets Gson parse JSON into AssistantReadBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.assistant.AssistantReadBean

class AssistantReadTypeToken : TypeToken<AssistantReadBean>()
