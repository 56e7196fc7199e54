/*
 * Captures CustomerAssetManagementBean as a Gson type token for parsing responses.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementBean

internal class CustomerAssetManagementTypeToken : TypeToken<CustomerAssetManagementBean>() { }
