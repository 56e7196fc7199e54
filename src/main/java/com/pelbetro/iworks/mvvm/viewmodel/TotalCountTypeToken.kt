/*
 * Gson type token for Int; NoticeViewModel parses totalCount with it.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

class TotalCountTypeToken : TypeToken<Int>()
