/*
 * Captures the generic ListBean<CustomerRecordBean> type, so Gson knows the element type when
 * parsing.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.customer.CustomerRecordBean

internal class CustomerRecordListTypeToken : TypeToken<ListBean<CustomerRecordBean>>() { }
