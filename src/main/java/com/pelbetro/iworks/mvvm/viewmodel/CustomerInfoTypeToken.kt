/*
 * Captures CustomerInfoBean as a Gson type token for parsing responses.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.customer.CustomerInfoBean

internal class CustomerInfoTypeToken : TypeToken<CustomerInfoBean>() { }
