/*
 * Subclassing TypeToken keeps ListBean<ClueBean> at runtime so Gson can parse pages of clues.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.clue.ClueBean

class ClueListTypeToken : TypeToken<ListBean<ClueBean>>()
