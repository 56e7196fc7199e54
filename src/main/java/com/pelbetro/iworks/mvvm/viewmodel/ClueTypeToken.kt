/*
 * Gson type token that lets Gson parse JSON into ClueBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.clue.ClueBean

class ClueTypeToken : TypeToken<ClueBean>()
