/*
 * Gson type token that lets Gson parse JSON into OperationCenterBean.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.message.operation_center.OperationCenterBean

class OperationCenterTypeToken : TypeToken<OperationCenterBean>()
