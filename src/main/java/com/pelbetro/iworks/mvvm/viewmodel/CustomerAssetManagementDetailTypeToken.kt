/*
 * Captures CustomerAssetManagementDetailBean as a Gson type token, read through its type property.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementDetailBean

internal class CustomerAssetManagementDetailTypeToken : TypeToken<CustomerAssetManagementDetailBean>() { }
