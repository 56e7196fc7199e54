/*
 * Gson type token that lets Gson parse JSON into ProfitBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.product.ProfitBean

class ProfitTypeToken : TypeToken<ProfitBean>()
