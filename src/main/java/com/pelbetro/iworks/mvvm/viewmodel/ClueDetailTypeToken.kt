/*
 * A Gson type token for parsing response data into one ClueDetailBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.clue.ClueDetailBean

class ClueDetailTypeToken : TypeToken<ClueDetailBean>()
