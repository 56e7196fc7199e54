/*
 * Loads two kinds of shared reference data through the inherited model. A key map is stored on the
 * app-wide AppManager by KeyMapCallBack, and a city list is published in cityList after a Gson
 * round trip.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.google.gson.Gson
import com.pelbetro.iworks.bean.CityBean
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.MinIOBean
import com.pelbetro.iworks.mvvm.api.OverviewApi
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack

class CommonViewModel : BaseViewModel<OverviewApi>() {

    val cityList = MutableLiveData<List<CityBean>>()
    private val minIoList = MutableLiveData<List<MinIOBean>>()

    fun loadKeyMap(context: Context) {
        // Nothing is returned or observed here; the result reaches AppManager only through the
        // callback.
        model.getOverview(KeyMapCallBack(context,context))
    }

    fun loadCityList(context: Context) {
        model.getOverviewDetail(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                cityList.value = Gson().fromJson(Gson().toJson(result.data), CityListTypeToken().type)
            }
        })
    }
}
