/*
 * Builds request parameters for merchant membership and creation endpoints, starting each time
 * from buildParams inherited from PhoneParams and adding that call's own fields. Each method
 * passes the parameters to the business service from ConfigManager and returns the Disposable from
 * addSubscribe, which lets the caller cancel the request.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import io.reactivex.disposables.Disposable

class MerchantRequest : PhoneParams() {

    // 被用作个人邀请他人加入商家
    fun inviteMember(inviteId: Int?, userId: Int?, callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        // inviteId is sent under "addBy" as the member doing the inviting.
        params.addProperty("addBy", inviteId)

        val observable = ConfigManager.obtain().mBusinessService.inviteMember(params)

        return observable.addSubscribe(callback)
    }

    // 被用作个人邀请他人加入商家并填写备注
    fun inviteMemberWithRemark(inviteId: Int?, userId: Int?, remark: String?, callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("", userId)
        params.addProperty("addBy", inviteId)
        // Apart from remark and the endpoint it calls, this builds the same parameters as
        // inviteMember.
        params.addProperty("remark", remark)

        val observable = ConfigManager.obtain().mBusinessService.inviteMemberWithRemark(params)

        return observable.addSubscribe(callback)
    }

    // 创建商家
    fun createBusiness(businessName: String?, businessType: String?, businessSize: String?,
                       country: Int?, province: Int?, city: Int?, district: Int?,
                       callback: LoadingCallBack): Disposable {
        val params = buildParams()

        params.addProperty("businessName", businessName)
        params.addProperty("businessType", businessType)
        params.addProperty("businessSize", businessSize)
        params.addProperty("country", country)
        params.addProperty("province", province)
        params.addProperty("city", city)
        // district is left out when it is null or 0, so 0 counts as no district, while country,
        // province and city are always added even when null.
        if (district != null && district != 0) {
            params.addProperty("district", district)
        }

        val observable = ConfigManager.obtain().mBusinessService.createBusiness(params)

        return observable.addSubscribe(callback)
    }

}
