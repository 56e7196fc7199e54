/*
 * Holds notice and message screen state in LiveData fields and fills them from NoticeRepository
 * requests made through the inherited model. Each request method hands the repository a callback,
 * and the callback writes a LiveData field on the response. That value is either a bean parsed
 * from result.data through one of the TypeToken classes, an argument echoed back, or a true/false
 * outcome flag. Every load that takes a SwipeRefreshLayout except loadMessageList, plus
 * loadAssistantRead, uses a private boolean guard. The guard is raised in the callback's onStart
 * and lowered in onFinish, and it makes repeat calls return without a request while one is in
 * flight.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context

import com.google.gson.Gson
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.message.Message
import com.pelbetro.iworks.bean.message.assistant.AssistantBean
import com.pelbetro.iworks.bean.message.assistant.AssistantReadBean
import com.pelbetro.iworks.bean.message.clue.ClueBean
import com.pelbetro.iworks.bean.message.network_disk.NetworkDiskBean
import com.pelbetro.iworks.bean.message.notice.MessageNoticeBean
import com.pelbetro.iworks.bean.message.notice.NoticeBean
import com.pelbetro.iworks.bean.message.notice.NoticeDetailBean
import com.pelbetro.iworks.bean.message.notice.NoticeTypeBean
import com.pelbetro.iworks.bean.message.online_classroom.OnlineClassroomBean
import com.pelbetro.iworks.bean.message.operation_center.OperationCenterBean
import com.pelbetro.iworks.bean.message.product.AppointmentBean
import com.pelbetro.iworks.bean.message.product.NewProductBean
import com.pelbetro.iworks.bean.message.product.ProfitBean
import com.pelbetro.iworks.bean.message.product.ProfitDetailBean
import com.pelbetro.iworks.mvvm.api.NoticeRepository
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.widget.SwipeRefreshLayout

/**
 * The model used by every method comes from BaseViewModel, typed here as NoticeRepository.
 * LiveData.setValue asserts the main thread, so each value assignment below works only if the
 * repository delivers callbacks on it.
 */
class NoticeViewModel : BaseViewModel<NoticeRepository>() {
    /**
     * Reentry guards, one per guarded load. Each is true from that request's onStart until its
     * onFinish, and while it is true the matching load returns at once. Each is written only
     * through its public setter.
     */
    private var loadingProfitList = false
    private var loadingOnlineClassroom = false
    private var loadingNetworkDisk = false
    private var loadingOperationCenter = false
    private var loadingClue = false
    private var loadingMessageNotice = false
    private var loadingNotice = false
    private var loadingAssistant = false
    private var loadingAssistantRead = false
    private var loadingNewProduct = false
    private var loadingAppointment = false

    /**
     * Outputs observed by the UI. Each one is assigned only inside a request callback, never at
     * call time, so it keeps its previous value until a response arrives.
     */
    val messageList = MutableLiveData<List<Message>>()
    val messageNotice = MutableLiveData<MessageNoticeBean>()
    val readCount = MutableLiveData<Int>()
    val noticeTypeList = MutableLiveData<List<NoticeTypeBean>>()
    val noticeInfo = MutableLiveData<NoticeBean>()
    val noticeDetail = MutableLiveData<NoticeDetailBean>()
    /**
     * Holds result.success from markNoticeRead, not a value parsed from data.
     */
    val submitSuccess = MutableLiveData<Boolean>()
    /**
     * statusCode and sendStatus echo the caller's status argument once the request succeeds.
     */
    val statusCode = MutableLiveData<Int>()
    /**
     * resultFlag and markedFlag get true on success and false on both showMessage and onError.
     */
    val resultFlag = MutableLiveData<Boolean>()
    val selectedMessage = MutableLiveData<Message>()
    val pendingCount = MutableLiveData<Int>()
    val totalCount = MutableLiveData<Int>()
    val markedFlag = MutableLiveData<Boolean>()
    val assistantInfo = MutableLiveData<AssistantBean>()
    val sendStatus = MutableLiveData<Int>()
    val assistantReadInfo = MutableLiveData<AssistantReadBean>()
    val readStatus = MutableLiveData<Int>()
    val newProduct = MutableLiveData<NewProductBean>()
    val appointment = MutableLiveData<AppointmentBean>()
    val profit = MutableLiveData<ProfitBean>()
    val profitDetail = MutableLiveData<ProfitDetailBean>()
    val onlineClassroom = MutableLiveData<OnlineClassroomBean>()
    val networkDisk = MutableLiveData<NetworkDiskBean>()
    val operationCenter = MutableLiveData<OperationCenterBean>()
    val clue = MutableLiveData<ClueBean>()

    /**
     * Calls listAllNotices with a fixed argument of 1 and publishes the parsed AssistantReadBean.
     * Unlike the other guarded loads, it shows progress through LoadingCallBack rather than a
     * refresh layout.
     */
    fun loadAssistantRead(context: Context) {
        if (loadingAssistantRead) {
            return
        }
        model
            .listAllNotices(1, object :
                LoadingCallBack(context) {

                override fun onStart() {
                    super.onStart()
                    setLoadingAssistantRead(true)
                }

                override fun onSuccess(result: HttpBean) {
                    // Round-trips result.data through JSON so Gson can rebuild it as the token's
                    // type. If data is null, toJson gives "null" and fromJson returns null, so the
                    // field is set to null. A shape mismatch makes Gson throw JsonSyntaxException
                    // inside onSuccess.
                    assistantReadInfo.value = Gson().fromJson(Gson().toJson(result.data), AssistantReadTypeToken().type)
                }

                // Lowering the guard here lets the next call through. Until onFinish runs, every
                // later call to this load returns without a request.
                override fun onFinish() {
                    super.onFinish()
                    setLoadingAssistantRead(false)
                }
            })
    }

    /**
     * Requests the given page through listNoticePage. SwipeRefreshCallBack receives refreshLayout,
     * and assistantInfo is replaced with each page's AssistantBean rather than appended to.
     */
    fun loadAssistant(context: Context, refreshLayout: SwipeRefreshLayout, page: Int) {
        if (loadingAssistant) {
            return
        }
        model
            .listNoticePage(page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingAssistant(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingAssistant(false)
                }

                override fun onSuccess(result: HttpBean) {
                    assistantInfo.value = Gson().fromJson(Gson().toJson(result.data), AssistantTypeToken().type)
                }
            })
    }

    /**
     * Has no guard, so overlapping calls each send getUserNoticeList. Whichever success callback
     * runs last decides messageList.
     */
    fun loadMessageList(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?) {
        model
            .getUserNoticeList(id, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onSuccess(result: HttpBean) {
                    // The list token is needed because a JSON array parsed without it would not
                    // come back as Message objects.
                    messageList.value = Gson().fromJson(Gson().toJson(result.data), MessageListTypeToken().type)
                }
            })
    }

    /**
     * Guarded by loadingNewProduct. It passes id (possibly null) and page, which defaults to 1, to
     * listUserNotices, then publishes the NewProductBean.
     */
    fun loadNewProduct(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingNewProduct) {
            return
        }
        model
            .listUserNotices(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingNewProduct(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingNewProduct(false)
                }

                override fun onSuccess(result: HttpBean) {
                    newProduct.value = Gson().fromJson(Gson().toJson(result.data), NewProductTypeToken().type)
                }
            })
    }

    /**
     * Guarded by loadingNotice. It forwards id, type, status and page to listNoticesByStatus in
     * that order and publishes the NoticeBean to noticeInfo.
     */
    fun loadNoticeInfo(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, type: Int, status: Int, page: Int = 1) {
        if (loadingNotice) {
            return
        }
        model
            .listNoticesByStatus(id, type, status, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingNotice(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingNotice(false)
                }

                override fun onSuccess(result: HttpBean) {
                    noticeInfo.value = Gson().fromJson(Gson().toJson(result.data), NoticeInfoTypeToken().type)
                }
            })
    }

    /**
     * Guarded by loadingMessageNotice. secondId defaults to null and page to 1, and both are
     * forwarded to listNoticesForUser.
     */
    fun loadMessageNotice(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, secondId: Int? = null, page: Int = 1) {
        if (loadingMessageNotice) {
            return
        }
        model
            .listNoticesForUser(id, secondId, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingMessageNotice(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingMessageNotice(false)
                }

                override fun onSuccess(result: HttpBean) {
                    messageNotice.value = Gson().fromJson(Gson().toJson(result.data), MessageNoticeTypeToken().type)
                }
            })
    }

    /**
     * An unguarded one-shot load that publishes a List<NoticeTypeBean> from getBusinessNotices.
     */
    fun loadNoticeTypeList(context: Context, id: Int?) {
        model
            .getBusinessNotices(id, object :
                LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    noticeTypeList.value = Gson().fromJson(Gson().toJson(result.data), NoticeTypeListTypeToken().type)
                }
            })
    }

    /**
     * An unguarded one-shot load that publishes the NoticeDetailBean for noticeId from
     * getNoticeDetail.
     */
    fun loadNoticeDetail(context: Context, id: Int?, noticeId: Int) {
        model
            .getNoticeDetail(id, noticeId, object :
                LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    noticeDetail.value = Gson().fromJson(Gson().toJson(result.data), NoticeDetailTypeToken().type)
                }
            })
    }

    /**
     * Sends countUnreadByType for message.type. On success it publishes the passed message itself
     * and ignores the response body. On failure selectedMessage keeps its old value.
     */
    fun selectMessage(context: Context, id: Int?, message: Message) {
        model.countUnreadByType(id, message.type, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                selectedMessage.value = message
            }
        })
    }

    /**
     * Uses DefaultCallBack rather than LoadingCallBack and parses data from countNoticesByType as
     * a bare Int.
     */
    fun loadReadCount(context: Context, id: Int?, secondId: Int?) {
        model
            .countNoticesByType(id, secondId, object :
                DefaultCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    // A JSON number such as 4 sets readCount to 4. A fraction such as 2.5 makes
                    // Gson's Int parsing throw JsonSyntaxException.
                    readCount.value = Gson().fromJson(Gson().toJson(result.data), ReadCountTypeToken().type)
                }
            })
    }

    /**
     * Calls setNoticeTopAsync. Only after success does it publish the status argument, which may
     * be null.
     */
    fun updateStatusCode(context: Context, id: Int?, status: Int?, typeId: Int?) {
        model.setNoticeTopAsync(id, status, typeId,
            object : LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    statusCode.value = status
                }
            })
    }

    /**
     * Calls listNoticesByBusiness with both ids and status, then publishes that same status on
     * success.
     */
    fun updateSendStatus(context: Context, id: Int?, firstId: Int?, secondId: Int?, status: Int?) {
        model.listNoticesByBusiness(id, firstId, secondId, status,
            object : LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    sendStatus.value = status
                }
            })
    }

    /**
     * Calls markNoticesRead with the id list and deleteAll flag, using EmptyResultCallBack with
     * context for both of its parameters. The Boolean says only whether a request was sent, not
     * whether it succeeded.
     */
    fun deleteNotices(context: Context, id: Int?, secondId: Int?, noticeIdList: List<Int>, deleteAll: Boolean = false): Boolean {
        // With an empty list and deleteAll false, nothing would be affected, so it returns false
        // without a request. With deleteAll true, the request is sent even for an empty list.
        if (!deleteAll && noticeIdList.isEmpty()) {
            return false
        }
        model.markNoticesRead(id, secondId, noticeIdList, deleteAll, EmptyResultCallBack(context, context))
        // True is returned before any response, as soon as the request is handed to the
        // repository.
        return true
    }

    /**
     * The guard setters are public. Callbacks use them, and other code can also reset a guard; for
     * example, setLoadingMessageNotice(false) lets loadMessageNotice run again.
     */
    fun setLoadingMessageNotice(loading: Boolean) {
        loadingMessageNotice = loading
    }

    /**
     * Parses the data from getNoticeSummary as an Int into readStatus, with the same number rules
     * as loadReadCount.
     */
    fun loadReadStatus(context: Context) {
        model
            .getNoticeSummary(
                object : DefaultCallBack(context) {

                    override fun onSuccess(result: HttpBean) {
                        readStatus.value = Gson().fromJson(Gson().toJson(result.data), ReadStatusTypeToken().type)
                    }
                })
    }

    /**
     * Calls the repository's deleteNotice with id and parses its response data into a
     * ProfitDetailBean for profitDetail.
     */
    fun loadProfitDetail(context: Context, id: Int?) {
        model
            .deleteNotice(id, object : LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    profitDetail.value = Gson().fromJson(Gson().toJson(result.data), ProfitDetailTypeToken().type)
                }
            })
    }

    /**
     * Parses the data from getNoticeTypeInfo as an Int into pendingCount.
     */
    fun loadPendingCount(context: Context, id: Int?, secondId: Int?) {
        model
            .getNoticeTypeInfo(id, secondId, object : LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    pendingCount.value = Gson().fromJson(Gson().toJson(result.data), PendingCountTypeToken().type)
                }
            })
    }

    /**
     * Calls setNoticeTop and reports the outcome as a Boolean. Success gives true, while onError
     * and showMessage both give false, so observers see a value on each of those paths.
     */
    fun updateResultFlag(context: Context, id: Int?, firstId: Int?, secondId: Int?) {
        model
            .setNoticeTop(id, firstId, secondId, object : DefaultCallBack(context) {
                // showMessage is overridden besides onError, so that the shown-message path also
                // ends with resultFlag false.
                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    resultFlag.value = false
                }

                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    resultFlag.value = false
                }

                override fun onSuccess(result: HttpBean) {
                    resultFlag.value = true
                }
            })
    }

    /**
     * Calls markNoticeRead for noticeId and publishes result.success, which may be false even
     * though onSuccess ran.
     */
    fun updateSubmitSuccess(context: Context, id: Int?, noticeId: Int) {
        model
            .markNoticeRead(id, noticeId, object : LoadingCallBack(context) {

                override fun onSuccess(result: HttpBean) {
                    submitSuccess.value = result.success
                }
            })
    }

    /**
     * Guarded by loadingAppointment. It loads a page through listReadNotices and publishes the
     * AppointmentBean.
     */
    fun loadAppointment(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingAppointment) {
            return
        }
        model
            .listReadNotices(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingAppointment(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingAppointment(false)
                }

                override fun onSuccess(result: HttpBean) {
                    appointment.value = Gson().fromJson(Gson().toJson(result.data), AppointmentTypeToken().type)
                }
            })
    }

    fun setLoadingNotice(loading: Boolean) {
        loadingNotice = loading
    }

    /**
     * Calls deleteNoticesByType with noticeTypeId and secondId and parses the response data as an
     * Int into totalCount.
     */
    fun loadTotalCount(context: Context, noticeTypeId: Int?, secondId: Int?) {
        model.deleteNoticesByType(noticeTypeId, secondId, object : LoadingCallBack(context) {

            override fun onSuccess(result: HttpBean) {
                totalCount.value = Gson().fromJson(Gson().toJson(result.data), TotalCountTypeToken().type)
            }
        })
    }

    /**
     * Same three-way outcome as updateResultFlag, but for setNoticeSilenced and markedFlag.
     */
    fun updateMarkedFlag(context: Context, id: Int?, firstId: Int?, secondId: Int?) {
        model
            .setNoticeSilenced(id, firstId, secondId, object : DefaultCallBack(context) {
                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    markedFlag.value = false
                }

                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    markedFlag.value = false
                }

                override fun onSuccess(result: HttpBean) {
                    markedFlag.value = true
                }

            })
    }

    /**
     * Guarded by loadingProfitList. It loads a page through listSilencedNotices and publishes the
     * ProfitBean to profit.
     */
    fun loadProfit(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingProfitList) {
            return
        }
        model
            .listSilencedNotices(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingProfitList(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingProfitList(false)
                }

                override fun onSuccess(result: HttpBean) {
                    profit.value = Gson().fromJson(Gson().toJson(result.data), ProfitTypeToken().type)
                }
            })
    }

    fun setLoadingAssistant(loading: Boolean) {
        loadingAssistant = loading
    }

    /**
     * Guarded by loadingOnlineClassroom. It loads a page through listNoticeHistory into
     * onlineClassroom.
     */
    fun loadOnlineClassroom(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingOnlineClassroom) {
            return
        }
        model
            .listNoticeHistory(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingOnlineClassroom(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingOnlineClassroom(false)
                }

                override fun onSuccess(result: HttpBean) {
                    onlineClassroom.value = Gson().fromJson(Gson().toJson(result.data), OnlineClassroomTypeToken().type)
                }
            })
    }

    fun setLoadingAssistantRead(loading: Boolean) {
        loadingAssistantRead = loading
    }

    /**
     * Guarded by loadingNetworkDisk. It loads a page through listNoticeArchive into networkDisk.
     */
    fun loadNetworkDisk(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingNetworkDisk) {
            return
        }
        model
            .listNoticeArchive(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingNetworkDisk(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingNetworkDisk(false)
                }

                override fun onSuccess(result: HttpBean) {
                    networkDisk.value = Gson().fromJson(Gson().toJson(result.data), NetworkDiskTypeToken().type)
                }
            })
    }

    fun setLoadingNewProduct(loading: Boolean) {
        loadingNewProduct = loading
    }

    /**
     * Guarded by loadingOperationCenter. It loads a page through listNoticeDrafts into
     * operationCenter.
     */
    fun loadOperationCenter(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingOperationCenter) {
            return
        }
        model
            .listNoticeDrafts(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingOperationCenter(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingOperationCenter(false)
                }

                override fun onSuccess(result: HttpBean) {
                    operationCenter.value = Gson().fromJson(Gson().toJson(result.data), OperationCenterTypeToken().type)
                }
            })
    }

    fun setLoadingAppointment(loading: Boolean) {
        loadingAppointment = loading
    }

    /**
     * Guarded by loadingClue. It loads a page through listNoticeTrash into clue.
     */
    fun loadClue(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int = 1) {
        if (loadingClue) {
            return
        }
        model
            .listNoticeTrash(id, page, object :
                SwipeRefreshCallBack(context, refreshLayout) {

                override fun onStart() {
                    super.onStart()
                    setLoadingClue(true)
                }

                override fun onFinish() {
                    super.onFinish()
                    setLoadingClue(false)
                }

                override fun onSuccess(result: HttpBean) {
                    clue.value = Gson().fromJson(Gson().toJson(result.data), ClueTypeToken().type)
                }
            })
    }

    fun setLoadingProfitList(loading: Boolean) {
        loadingProfitList = loading
    }

    fun setLoadingOnlineClassroom(loading: Boolean) {
        loadingOnlineClassroom = loading
    }

    fun setLoadingNetworkDisk(loading: Boolean) {
        loadingNetworkDisk = loading
    }

    fun setLoadingOperationCenter(loading: Boolean) {
        loadingOperationCenter = loading
    }

    fun setLoadingClue(loading: Boolean) {
        loadingClue = loading
    }
}
