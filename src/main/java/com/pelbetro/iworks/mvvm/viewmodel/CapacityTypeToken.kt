/*
 * Gson type token whose type parses JSON into CapacityBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.network_disk.CapacityBean

class CapacityTypeToken : TypeToken<CapacityBean>()
