/*
 * Gson type token that lets Gson parse JSON into ProfitDetailBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.product.ProfitDetailBean

class ProfitDetailTypeToken : TypeToken<ProfitDetailBean>()
