/*
 * Subclassing TypeToken keeps the generic type List<CityBean> at runtime for Gson parsing.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.CityBean

class CityListTypeToken : TypeToken<List<CityBean>>()
