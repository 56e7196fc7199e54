/*
 * Exposes clue lists, clue detail, follow records and the outcome of each clue write as LiveData
 * fields, which requests made through the inherited model fill in. Each method passes its
 * arguments unchanged to one model call, together with an anonymous callback whose onSuccess
 * writes exactly one field. Fetches turn result.data into typed beans by a Gson round trip with a
 * matching TypeToken subclass. Writes publish result.success.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.clue.ClueBean
import com.pelbetro.iworks.bean.clue.ClueDetailBean
import com.pelbetro.iworks.bean.clue.ClueRecordBean
import com.pelbetro.iworks.mvvm.api.ClueApi
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.widget.SwipeRefreshLayout

class ClueViewModel : BaseViewModel<ClueApi>() {

    /**
     * Holds only the latest page: each successful fetchClueList replaces the value, so screens
     * that page through clues must merge the pages themselves.
     */
    val clueList: MutableLiveData<ListBean<ClueBean>> = MutableLiveData()
    val clueDetail: MutableLiveData<ClueDetailBean> = MutableLiveData()
    /**
     * Boolean results carry result.success as it is, so observers can receive false as well as
     * true.
     */
    val clueSaveResult: MutableLiveData<Boolean> = MutableLiveData()
    val clueFollowResult: MutableLiveData<Boolean> = MutableLiveData()
    val clueRecordList: MutableLiveData<ListBean<ClueRecordBean>> = MutableLiveData()
    val clueTransferResult: MutableLiveData<Boolean> = MutableLiveData()
    val clueRemoveResult: MutableLiveData<Boolean> = MutableLiveData()
    val clueUpdateResult:MutableLiveData<Boolean> = MutableLiveData()

    fun fetchClueList(context: Context, refreshLayout: SwipeRefreshLayout, userId: Int?, page: Int,
                      pageSize: Int, keywords: String?, status: Int?, level: Int?, source: Int?, type: Int?) {
        // All filters are passed as given, null included. The page and pageSize values are
        // forwarded with no range check.
        model.listClues(userId, page, pageSize, keywords, status, level, source, type, object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onSuccess(result: HttpBean) {
                // Serialising result.data back to JSON and parsing it with ClueListTypeToken's
                // type yields a ListBean<ClueBean>, whatever object data was first parsed into.
                // Assigning value requires this to run on the main thread.
                clueList.value = Gson().fromJson(Gson().toJson(result.data), ClueListTypeToken().type)
            }
        })

    }

    fun fetchClueRecordList(context: Context, swipeRefreshLayout: SwipeRefreshLayout?, activeType: Int?, clueId: Int?, currentPage: Int) {
        // Unlike fetchClueList, the refresh layout may be null here, and only currentPage is sent
        // with no page size.
        model.listFollowRecords(activeType, clueId, currentPage, object:SwipeRefreshCallBack(context,swipeRefreshLayout){
            override fun onSuccess(result: HttpBean) {
                clueRecordList.value = Gson().fromJson(Gson().toJson(result.data), ClueRecordListTypeToken().type)
            }
        })
    }

    fun submitClueStatus(context: Context,clueId:Int?,userId: Int?,status:Int){
        // The success flag from updateBlacklist is published to clueFollowResult.
        model.updateBlacklist(clueId,userId,status,object :LoadingCallBack(context){
           override fun onSuccess(result: HttpBean) {
               clueFollowResult.value = result.success
           }
        })
    }

    fun fetchClueDetail(context: Context, keyId: Int?, id: Int?, userId: Int?) {
        model.getClueDetail(keyId, id, userId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                clueDetail.value = Gson().fromJson(Gson().toJson(result.data), ClueDetailTypeToken().type)
            }
        })
    }

    fun submitClueForm(context: Context, clueKeyId: Int?, userId: Int?,
                       clientName: String?, contacts: String?, contactInformation: String?,
                       clientLocation: String?, clientLine: String?,
                       clientCompanySize: String?, clientRank: String?,
                       remarks: String?, clientSource: String?, callBackTime: String?) {
        // The twelve values are forwarded by position. Most are String?, so swapping two would
        // still compile and send the wrong field.
        model.updateClueInfo(clueKeyId, userId, clientName, contacts, contactInformation,
                clientLocation, clientLine, clientCompanySize, clientRank, remarks, clientSource
                , callBackTime, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                clueSaveResult.value = result.success
            }

        })
    }

    fun submitClueBody(context: Context, followBaseId: Int?, userId: Int?,
                       body: String, bodyPartList: JsonArray?, readStatus: String?,
                       followBodyId: String?, progress: String?) {
        // The success of addFollowRecord goes to clueTransferResult. updateClueBody sends the same
        // argument set to updateFollowRecord instead.
        model.addFollowRecord(followBaseId, userId, body, bodyPartList, readStatus
                , followBodyId, progress, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                clueTransferResult.value = result.success
            }

        })
    }

    /**
     * Uses DefaultCallBack instead of LoadingCallBack, so no loading dialog is shown.
     */
    fun removeClue(context: Context, followBaseId: Int?, userId: Int?, status: Int) {
        // Calls addCallRecord with the given status and stores its success flag in
        // clueRemoveResult.
        model.addCallRecord(followBaseId, userId, status, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
               clueRemoveResult.value = result.success
            }
        })
    }

    fun updateClueBody(context: Context, followBaseId: Int?, userId: Int?, body: String,
                       bodyPartList: JsonArray?, readStatus: String?, followBodyId: String?,
                       progress: String?) {
        model.updateFollowRecord(followBaseId, userId, body, bodyPartList, readStatus, followBodyId, progress, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                clueUpdateResult.value = result.success
            }
        })
    }


}
