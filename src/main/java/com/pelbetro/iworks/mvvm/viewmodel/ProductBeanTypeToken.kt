/*
 * Captures ProductBean as a Gson type token for parsing responses.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.product.ProductBean

internal class ProductBeanTypeToken : TypeToken<ProductBean>() { }
