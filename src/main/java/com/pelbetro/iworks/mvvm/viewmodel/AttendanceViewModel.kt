/*
 * Fetches attendance and clock-in data through the StatisticsRequest model supplied by
 * BaseViewModel and publishes each result in its own MutableLiveData for the UI to observe. Each
 * load method passes an anonymous callback to the model. On success the callback re-serializes
 * result.data with Gson, parses it into the target bean through a private TypeToken subclass, and
 * sets it on the matching LiveData. Each getter returns the same MutableLiveData instance every
 * time, so an observer registered once sees every later load. Callbacks that override showMessage
 * or onError set null, so observers must treat null as "no data"; the rest leave the previous
 * value in place when a request does not succeed.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.attendance.ClockinDayStatusBean
import com.pelbetro.iworks.bean.attendance.ClockinStatusBean
import com.pelbetro.iworks.bean.attendance.GroupInfoBean
import com.pelbetro.iworks.bean.attendance.RankBean
import com.pelbetro.iworks.bean.attendance.StatisticsMonthCountBean
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsDayBean
import com.pelbetro.iworks.bean.statistics.clockin.AnomalousStatisticsMonthBean
import com.pelbetro.iworks.bean.statistics.clockin.StatisticsBean
import com.pelbetro.iworks.mvvm.api.StatisticsRequest
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.SwipeRefreshLayout

/**
 * Every field is private and reachable only through its getter. The getters return the mutable
 * type, so callers can also write to these LiveData.
 */
class AttendanceViewModel : BaseViewModel<StatisticsRequest>() {

    private val groupInfo = MutableLiveData<GroupInfoBean>()
    private val clockinStatus: MutableLiveData<ClockinStatusBean> = MutableLiveData()
    /**
     * Kept apart from clockinStatus so the reportLocation result and the uploadRecord result reach
     * different observers, even though both hold a ClockinStatusBean.
     */
    private val clockinStatusUpdate: MutableLiveData<ClockinStatusBean> = MutableLiveData()
    private val rank = MutableLiveData<RankBean>()
    private val monthCount = MutableLiveData<StatisticsMonthCountBean>()
    private val dayStatusList = MutableLiveData<List<ClockinDayStatusBean>>()
    // Type tokens used to parse the response data with Gson
    private class MonthCountType : TypeToken<StatisticsMonthCountBean>()
    /**
     * A TypeToken is needed here because the target is a generic List. Parsing with a plain class
     * would lose the element type, and Gson would produce maps instead of ClockinDayStatusBean
     * objects.
     */
    private class DayStatusListType: TypeToken<List<ClockinDayStatusBean>>()
    private class RankType: TypeToken<RankBean>()
    private class GroupInfoType : TypeToken<GroupInfoBean>()
    private class ClockinStatusType : TypeToken<ClockinStatusBean>()
    private class ClockinStatusUpdateType: TypeToken<ClockinStatusBean>()
    /**
     * Holds the success flag from the addRemark response rather than a parsed bean.
     */
    private val success = MutableLiveData<Boolean>()


    private val statistics = MutableLiveData<StatisticsBean>()
    private class StatisticsType : TypeToken<StatisticsBean>()

    private val statisticsMonth = MutableLiveData<StatisticsBean>()
    private class StatisticsMonthType : TypeToken<StatisticsBean>()

    fun loadGroupInfo(context: Context, merchantId: Int?, depGroupId: Int?) {
        model.getSummary(merchantId, depGroupId, object : DefaultCallBack(context){
            override fun onSuccess(result: HttpBean) {
                // result.data arrives untyped, so it is written back to JSON and read again with
                // the TypeToken to get a GroupInfoBean. A new Gson is built for each call. If data
                // is null, toJson yields "null" and fromJson returns null, so observers receive
                // null.
                groupInfo.setValue(Gson().fromJson(Gson().toJson(result.data), GroupInfoType().type))
            }

            override fun showMessage(result: HttpBean) {
                // Does not call super.showMessage, so whatever the base callback does for a
                // message response is not run here; only groupInfo is cleared.
                groupInfo.setValue(null)
            }
        })
    }

    fun getGroupInfo(): MutableLiveData<GroupInfoBean> {
        return groupInfo
    }

    /**
     * A null lat, lng or address is sent as an empty string, while merchantId is passed on as a
     * possibly null value.
     */
    fun loadClockinStatus(context: Context, merchantId: Int?, lat: String?, lng:String?, address: String?) {
        model.reportLocation(
            merchantId,
            lat?: "",
            lng?:"",
            address ?: "",
            object : DefaultCallBack(context){
                override fun onSuccess(result: HttpBean) {
                    clockinStatus.setValue(Gson().fromJson(Gson().toJson(result.data), ClockinStatusType().type))
                }

                override fun showMessage(result: HttpBean) {
                    clockinStatus.setValue(null)
                }

                // super runs first, then the value is cleared, so an observer waiting on the
                // location report still gets a (null) value when the request fails.
                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    clockinStatus.setValue(null)
                }
            })
    }

    fun getClockinStatus(): MutableLiveData<ClockinStatusBean> {
        return clockinStatus
    }

    /**
     * Every parameter except context and address has a default, so callers can name only the
     * fields they need. Each nullable string is sent as "" when null, while merchantId and manual
     * may reach uploadRecord as null.
     */
    fun loadClockinStatusUpdate(context: Context, merchantId: Int?=null, recordType: String?=null, longitude: String?=null, latitude: String?=null, address: String?, manual: Boolean?=null, imagePathStr: String?=null, imagePathEnd: String?=null) {
        model.uploadRecord(merchantId, recordType?: "", longitude?:"", latitude?:"", address?:"",
            manual, imagePathStr?:"", imagePathEnd?:"", object : DefaultCallBack(context){
                override fun onSuccess(result: HttpBean) {
                    clockinStatusUpdate.setValue(Gson().fromJson(Gson().toJson(result.data), ClockinStatusUpdateType().type))
                }

                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    clockinStatusUpdate.setValue(null)
                }

                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    clockinStatusUpdate.setValue(null)
                }
            })
    }

    fun getClockinStatusUpdate(): MutableLiveData<ClockinStatusBean> {
        return clockinStatusUpdate
    }

    fun submitClockin(context: Context, merchantId: Int?, recordId: String?, longitude: String?, latitude: String?, address: String?, locationRemark: String?) {
        // A null or empty remark stops here with a toast and sends no request, and success is left
        // unchanged. Callers cannot see this rejection through getSuccess.
        if (locationRemark.isNullOrEmpty()) {
            ToastHelper.showToast(context,"")
            return
        }
        model.addRemark(merchantId, recordId, longitude, latitude, address, locationRemark, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                // Only onSuccess is overridden, so success changes only when that callback fires.
                success.setValue(result.success)
            }
        })
    }

    fun getSuccess(): MutableLiveData<Boolean> {
        return success
    }

    fun loadRankRefreshing(context: Context, refreshLayout: SwipeRefreshLayout,  merchantId: Int?, depGroupId: Int?) {
        // The refreshLayout is handed to SwipeRefreshCallBack together with the context.
        model.getDetail(merchantId, depGroupId, object : SwipeRefreshCallBack(context, refreshLayout){
            override fun onSuccess(result: HttpBean) {
                rank.setValue(Gson().fromJson(Gson().toJson(result.data), RankType().type))
            }

            override fun showMessage(result: HttpBean) {
                rank.setValue(null)
            }
        })
    }

    fun getRank(): MutableLiveData<RankBean> {
        return rank
    }

    fun loadMonthCount(context: Context, merchantId: Int?, depGroupId: Int?, month: String) {
        model.getMonthSummary(merchantId, depGroupId, month, object : DefaultCallBack(context){
            override fun onSuccess(result: HttpBean) {
                // Both failure paths below call super and then set null, unlike loadGroupInfo,
                // which skips super in showMessage.
                monthCount.setValue(Gson().fromJson(Gson().toJson(result.data), MonthCountType().type))
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                monthCount.setValue(null)
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                monthCount.setValue(null)
            }
        })
    }

    fun getMonthCount(): MutableLiveData<StatisticsMonthCountBean> {
        return monthCount
    }

    fun loadMonthDetail(context: Context, merchantId: Int?, depGroupId: Int?, month: String) {
        model.getMonthDetail(merchantId, depGroupId, month, object : DefaultCallBack(context){
            override fun onSuccess(result: HttpBean) {
                // Because DayStatusListType keeps the element type, each list entry becomes a
                // ClockinDayStatusBean. A null data field yields a null list rather than an empty
                // one.
                dayStatusList.setValue(Gson().fromJson(Gson().toJson(result.data), DayStatusListType().type))
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                dayStatusList.setValue(null)
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                dayStatusList.setValue(null)
            }
        })
    }

    fun getDayStatusList(): MutableLiveData<List<ClockinDayStatusBean>> {
        return dayStatusList
    }

    /**
     * Only success is handled, so a failed daily request leaves the previous statistics value in
     * place.
     */
    fun loadStatistics(context: Context, merchantId: Int? = null, depGroupId: Int? = null, day: String, status: Int? = null) {
        model.getDailyRecords(merchantId, depGroupId, day, status, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                statistics.setValue(Gson().fromJson(Gson().toJson(result.data), StatisticsType().type))
            }
        })
    }

    fun getStatistics(): MutableLiveData<StatisticsBean> {
        return statistics
    }

    /**
     * This result goes into its own LiveData, separate from the daily statistics, so a monthly
     * load never replaces a daily result and a daily load never replaces a monthly one, even
     * though both are StatisticsBean.
     */
    fun loadStatisticsMonth(context: Context, merchantId: Int? = null, depGroupId: Int? = null, month: String, status: Int? = null) {
        model.getMonthRecords(merchantId, depGroupId, month, status, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                statisticsMonth.setValue(Gson().fromJson(Gson().toJson(result.data), StatisticsMonthType().type))
            }
        })
    }

    fun getStatisticsMonth(): MutableLiveData<StatisticsBean> {
        return statisticsMonth
    }

    /**
     * Declared next to its loader. Like the other property initializers, it is still set up when
     * the view model is constructed.
     */
    private val anomalousDayStatistics = MutableLiveData<AnomalousStatisticsDayBean>()
    fun loadAnomalousDay(context: Context, merchantId: Int?, depGroupId: Int?, day: String, type: Int?) {
        model.getDayRecords(merchantId, depGroupId, day, type, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                anomalousDayStatistics.setValue(Gson().fromJson(Gson().toJson(result.data), AnomalousDayType().type))
            }
        })
    }
    private class AnomalousDayType: TypeToken<AnomalousStatisticsDayBean>()

    fun getAnomalousDayStatistics(): MutableLiveData<AnomalousStatisticsDayBean> {
        return anomalousDayStatistics
    }

    private val anomalousMonthStatistics = MutableLiveData<AnomalousStatisticsMonthBean>()
    /**
     * The parameter named day is forwarded as the date argument of getMonthTotals, and type is
     * forwarded as given.
     */
    fun loadAnomalousMonth(context: Context, merchantId: Int?, depGroupId: Int?, day: String, type: Int?) {
        model.getMonthTotals(merchantId, depGroupId, day, type, object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                anomalousMonthStatistics.setValue(Gson().fromJson(Gson().toJson(result.data), AnomalousMonthType().type))
            }
        })
    }
    private class AnomalousMonthType: TypeToken<AnomalousStatisticsMonthBean>()

    fun getAnomalousMonthStatistics(): MutableLiveData<AnomalousStatisticsMonthBean> {
        return anomalousMonthStatistics
    }

}
