/*
 * Sends merchant requests through the MerchantRequest model and exposes three results in
 * MutableLiveData: a created business, a member's detail, and the text last submitted with an
 * invitation. The first two are parsed with a Gson round trip through private TypeToken
 * subclasses. The third stores the caller's own text once the request succeeds. Every call uses
 * LoadingCallBack with only onSuccess overridden, so a failed request leaves each LiveData at its
 * previous value.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.business.CreateBusinessBean
import com.pelbetro.iworks.bean.business.PeopleDetailBean
import com.pelbetro.iworks.mvvm.api.MerchantRequest
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.d.ToastHelper

class BusinessViewModel : BaseViewModel<MerchantRequest>() {

    private val createBusiness = MutableLiveData<CreateBusinessBean>()
    private class CreateBusinessType: TypeToken<CreateBusinessBean>()
    /**
     * All arguments are nullable and forwarded to createBusiness unchanged, without defaults or
     * substitution.
     */
    fun createBusinessRequest(context: Context, name: String?, hrCode: String?, hrName: String?, cooperationLevel: Int?, bussinessType: Int?, organizationSize: Int?, industry: Int?) {
        model.createBusiness(name, hrCode, hrName, cooperationLevel, bussinessType, organizationSize, industry, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                createBusiness.setValue(Gson().fromJson(Gson().toJson(result.data), CreateBusinessType().type))
            }
        })
    }

    fun getCreateBusiness(): MutableLiveData<CreateBusinessBean> {
        return createBusiness
    }

    private val peopleDetail = MutableLiveData<PeopleDetailBean>()
    private class PeopleDetailType: TypeToken<PeopleDetailBean>()
    fun loadPeopleDetail(context: Context, memberId: Int?, merchantId: Int?) {
        // Passes memberId before merchantId, the reverse of the argument order submitText uses for
        // inviteMemberWithRemark.
        model.inviteMember(memberId, merchantId, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                peopleDetail.setValue(Gson().fromJson(Gson().toJson(result.data), PeopleDetailType().type))
            }
        })
    }

    fun getPeopleDetail() : MutableLiveData<PeopleDetailBean> {
        return peopleDetail
    }

    private val inputText = MutableLiveData<String>()
    /**
     * Returns true as soon as the request is sent, not when it succeeds; the outcome appears only
     * as an update to inputText. false means the text was null or empty, a toast was shown, and no
     * request was sent.
     */
    fun submitText(context: Context, merchantId: Int?, memberId: Int?, text: String?) : Boolean {
        if (text.isNullOrEmpty()) {
            ToastHelper.showToast(context, "")
            return false
        }
        model.inviteMemberWithRemark(merchantId, memberId, text, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                // Stores the text captured from the call, not anything from the response. For
                // example, submitting "hello" sets inputText to "hello" only once onSuccess runs.
                inputText.setValue(text)
            }
        })
        return true
    }

    fun getInputText(): MutableLiveData<String> {
        return inputText
    }
}
