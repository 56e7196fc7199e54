/*
 * Gson type token for List<Message>; subclassing keeps the element type.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.Message

class MessageListTypeToken : TypeToken<List<Message>>()
