/*
 * Gson type token that lets Gson parse JSON into NewProductBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.product.NewProductBean

class NewProductTypeToken : TypeToken<NewProductBean>()
