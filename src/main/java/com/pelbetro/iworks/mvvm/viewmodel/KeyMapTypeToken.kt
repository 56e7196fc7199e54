/*
 * Subclassing TypeToken keeps Map<String, List<KeyMapBean>> at runtime for Gson parsing.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.KeyMapBean

class KeyMapTypeToken : TypeToken<Map<String, List<KeyMapBean>>>()
