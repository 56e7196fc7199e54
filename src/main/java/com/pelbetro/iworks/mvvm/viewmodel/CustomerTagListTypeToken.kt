package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.customer.CustomerTagBean

/**
 * Keeps the List element type for Gson, which erasure would drop.
 */
internal class CustomerTagListTypeToken : TypeToken<List<CustomerTagBean>>() { }
