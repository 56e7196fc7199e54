/*
 * Gson type token for Int; NoticeViewModel parses readStatus with it.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

class ReadStatusTypeToken : TypeToken<Int>()
