/*
 * Gson type token for Int; NoticeViewModel parses pendingCount with it.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken

class PendingCountTypeToken : TypeToken<Int>()
