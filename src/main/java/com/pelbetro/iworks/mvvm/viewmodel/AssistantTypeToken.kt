/*
 * Gson type token that lets Gson parse JSON into AssistantBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.assistant.AssistantBean

class AssistantTypeToken : TypeToken<AssistantBean>()
