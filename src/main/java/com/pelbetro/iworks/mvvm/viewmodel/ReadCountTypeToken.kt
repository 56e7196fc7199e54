/*
 * Gson type token for Int; NoticeViewModel parses readCount with it.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

class ReadCountTypeToken : TypeToken<Int>()
