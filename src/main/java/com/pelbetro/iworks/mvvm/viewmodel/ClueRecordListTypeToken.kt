/*
 * Subclassing TypeToken keeps ListBean<ClueRecordBean> available at runtime for Gson parsing.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.clue.ClueRecordBean

class ClueRecordListTypeToken : TypeToken<ListBean<ClueRecordBean>>() {
}
