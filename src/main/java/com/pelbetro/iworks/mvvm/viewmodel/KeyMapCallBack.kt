/*
 * Parses a response's data into a map from string keys to KeyMapBean lists and stores it on the
 * AppManager singleton, replacing any earlier value.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.content.Context

import com.google.gson.Gson
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack

class KeyMapCallBack(context: Context, private val capturedContext: Context) : DefaultCallBack(context) {
    override fun onSuccess(result: HttpBean) {
        AppManager.getInstance().keyMaps = Gson().fromJson(Gson().toJson(result.data), KeyMapTypeToken().type)
    }

}
