/*
 * Fetches overview data. Both methods send only the buildParams() object to the matching
 * mCommonService call and subscribe the caller's callback: DefaultCallBack for getOverview and
 * LoadingCallBack for getOverviewDetail.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import io.reactivex.disposables.Disposable

class OverviewApi: PhoneParams() {
    /**
     * 获取概览数据
     */
    fun getOverview(callback: DefaultCallBack): Disposable {
        // No fields are added beyond those from buildParams().
        val params = buildParams()
        return ConfigManager.obtain().mCommonService.getOverview(params)
            .addSubscribe(callback)
    }

    /**
     * 获取概括内容
     */
    fun getOverviewDetail(callback: LoadingCallBack): Disposable {
        val params = buildParams()
        return ConfigManager.obtain().mCommonService.getOverviewDetail(params)
            .addSubscribe(callback)
    }
}
