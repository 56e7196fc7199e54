/*
 * Holds screen-facing state for customer, product and appointment flows. Each action method passes
 * its arguments to one call on the inherited model, along with an anonymous callback whose
 * onSuccess writes a single MutableLiveData field. Fetching methods turn result.data into a typed
 * bean: Gson first writes it back to JSON, then parses that JSON against the type captured by one
 * of the TypeToken subclasses. Submit methods publish only the response's success flag. Four paged
 * loads each have a busy flag that is raised in onStart and cleared in onFinish, and they skip new
 * requests while it is up.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.clue.TransformationErrorBean
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementBean
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementDetailBean
import com.pelbetro.iworks.bean.customer.CustomerBean
import com.pelbetro.iworks.bean.customer.CustomerDetailBean
import com.pelbetro.iworks.bean.customer.CustomerInfoBean
import com.pelbetro.iworks.bean.customer.CustomerRecordBean
import com.pelbetro.iworks.bean.customer.CustomerTagBean
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.bean.product.BankUnionBean
import com.pelbetro.iworks.bean.product.MyAppointmentProductBean
import com.pelbetro.iworks.bean.product.MyAppointmentProductDetailBean
import com.pelbetro.iworks.bean.product.MyAppointmentProductPaymentInfoBean
import com.pelbetro.iworks.bean.product.ProductBean
import com.pelbetro.iworks.bean.product.ProductContentBean
import com.pelbetro.iworks.bean.product.ProductTypeBean
import com.pelbetro.iworks.bean.product.ProvinceBean
import com.pelbetro.iworks.mvvm.api.CustomerApiRepository
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.widget.SwipeRefreshLayout
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * CustomerApiRepository is the type argument given to BaseViewModel; every request below goes
 * through model, which this class does not declare itself.
 */
class V1ViewModel : BaseViewModel<CustomerApiRepository>() {

    /**
     * Busy flags for the guarded loads: each is true from its request's onStart to its onFinish,
     * and while it is true the matching load returns at once. refreshingCustomers guards
     * loadCustomerPage and refreshingCustomerRecords guards loadCustomerRecords.
     */
    private var refreshingCustomers = false
    private var refreshingCustomerRecords = false
    private var refreshingProducts = false
    private var refreshingAppointments = false

    /**
     * Every LiveData starts with no value, so observers see nothing until the matching request
     * succeeds; Boolean ones carry result.success, which can be false.
     */
    private val removeAppointmentSuccess = MutableLiveData<Boolean>()
    private val bankNameList = MutableLiveData<List<BankNameBean>>()
    private val bankUnionList = MutableLiveData<List<BankUnionBean>>()
    private val provinceList = MutableLiveData<List<ProvinceBean>>()
    private val productTypeList = MutableLiveData<List<ProductTypeBean>>()
    private val product = MutableLiveData<ProductBean>()
    private val productContent = MutableLiveData<ProductContentBean>()
    private val bespeakSuccess = MutableLiveData<Boolean>()
    private val myAppointmentProduct = MutableLiveData<MyAppointmentProductBean>()
    private val myAppointmentProductDetail = MutableLiveData<MyAppointmentProductDetailBean>()
    private val uploadSuccess = MutableLiveData<Boolean>()
    private val saveAppointmentInfoSuccess = MutableLiveData<Boolean>()
    private val myAppointmentPaymentInfo = MutableLiveData<MyAppointmentProductPaymentInfoBean>()
    private val savePaymentSuccess = MutableLiveData<Boolean>()
    private val transformationError = MutableLiveData<TransformationErrorBean>()
    private val customerTagList = MutableLiveData<List<CustomerTagBean>>()
    private val customerList = MutableLiveData<List<CustomerBean>>()
    private val customerDetail = MutableLiveData<CustomerDetailBean>()
    private val customerInfo = MutableLiveData<CustomerInfoBean>()
    private val saveLargeFormSuccess = MutableLiveData<Boolean>()

    private val submitCustomerPatchSuccess = MutableLiveData<Boolean>()
    private val submitCustomerBodySuccess = MutableLiveData<Boolean>()
    private val submitAppointmentBodySuccess = MutableLiveData<Boolean>()
    private val cancelAppointmentSuccess = MutableLiveData<Boolean>()
    /**
     * Filled by loadCustomerPage, not loadCustomerRecords, with a ListBean wrapper around the
     * records.
     */
    private val customerRecordList = MutableLiveData<ListBean<CustomerRecordBean>>()

    /**
     * Filled by loadCustomerRecords; the detail below comes from loadCustomerAssetDetail and the
     * flag from saveCustomerInfo.
     */
    private val customerAssetManagementBean = MutableLiveData<CustomerAssetManagementBean>()
    private val customerAssetManagementDetail = MutableLiveData<CustomerAssetManagementDetailBean>()
    private val saveCustomerInfoFlag =  MutableLiveData<Boolean>()

    /**
     * Getters return the mutable fields themselves, so an observer could also write to them; the
     * same holds for every getter further down.
     */
    fun getCustomerAssetManagement(): MutableLiveData<CustomerAssetManagementBean> = customerAssetManagementBean
    fun getCustomerAssetManagementDetail(): MutableLiveData<CustomerAssetManagementDetailBean> = customerAssetManagementDetail
    fun getSaveCustomerInfoFlag():MutableLiveData<Boolean> = saveCustomerInfoFlag

    /**
     * Sends the form through model.updateCustomer with enterpriseFinancingId first and the 29 text
     * fields in declaration order. All of them are String?, so a reordering here or in the
     * repository would swap fields without a compile error.
     */
    fun saveLargeForm(context: Context,
                      enterpriseFinancingId: Int?,
                      aName: String?,
                      aLegalRepresentative: String?,
                      aRegistrationDate: String?,
                      aStartingDate: String?,
                      aRegistrationAuthority: String?,
                      aAddress: String?,
                      aScope: String?,
                      aOperatingCapacity: String?,
                      aEmployees: String?,
                      aCooperationState: String?,
                      aEnterpriseNature: String?,
                      aWebsite: String?,
                      aCarrierName: String?,
                      aInsurance: String?,
                      aMarketShare: String?,
                      aScaleEffect: String?,
                      aInDebt: String?,
                      aAssets: String?,
                      aSubsidiary: String?,
                      aShareholder: String?,
                      aConcept: String?,
                      aEnterpriseDescription: String?,
                      aDevelopment: String?,
                      aPurpose: String?,
                      aFinancingAmount: String?,
                      aDebt: String?,
                      aProfit: String?,
                      aFinancingDescription: String?,
                      aExtra: String?) {

        model.updateCustomer(enterpriseFinancingId,aName,aLegalRepresentative,aRegistrationDate,aStartingDate,aRegistrationAuthority,aAddress,aScope,aOperatingCapacity,aEmployees,aCooperationState,aEnterpriseNature,aWebsite,aCarrierName,aInsurance,aMarketShare,aScaleEffect,aInDebt,aAssets,aSubsidiary,aShareholder,aConcept,aEnterpriseDescription,aDevelopment,aPurpose,aFinancingAmount,aDebt,aProfit,aFinancingDescription,aExtra,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Only the success flag is kept; result.data is ignored on this path.
                saveLargeFormSuccess.setValue(result.success)
            }
        })
    }

    /**
     * Takes the same 29 fields as saveLargeForm but sends them through model.addCustomer.
     * enterpriseFinancingId comes last and defaults to null, so callers passing everything
     * positionally can leave it out.
     */
    fun saveLargeFormAndTransform(context: Context,
                                  aName: String?,
                                  aLegalRepresentative: String?,
                                  aRegistrationDate: String?,
                                  aStartingDate: String?,
                                  aRegistrationAuthority: String?,
                                  aAddress: String?,
                                  aScope: String?,
                                  aOperatingCapacity: String?,
                                  aEmployees: String?,
                                  aCooperationState: String?,
                                  aEnterpriseNature: String?,
                                  aWebsite: String?,
                                  aCarrierName: String?,
                                  aInsurance: String?,
                                  aMarketShare: String?,
                                  aScaleEffect: String?,
                                  aInDebt: String?,
                                  aAssets: String?,
                                  aSubsidiary: String?,
                                  aShareholder: String?,
                                  aConcept: String?,
                                  aEnterpriseDescription: String?,
                                  aDevelopment: String?,
                                  aPurpose: String?,
                                  aFinancingAmount: String?,
                                  aDebt: String?,
                                  aProfit: String?,
                                  aFinancingDescription: String?,
                                  aExtra: String?,
                                  enterpriseFinancingId: Int? = null) {
        model.addCustomer(aName,aLegalRepresentative,aRegistrationDate,aStartingDate,aRegistrationAuthority,aAddress,aScope,aOperatingCapacity,
                aEmployees,aCooperationState,aEnterpriseNature,aWebsite,aCarrierName,aInsurance,aMarketShare,aScaleEffect,aInDebt,aAssets,aSubsidiary,
                aShareholder,aConcept,aEnterpriseDescription,aDevelopment,aPurpose,aFinancingAmount,aDebt,aProfit,aFinancingDescription,aExtra, enterpriseFinancingId,
                object : LoadingCallBack(context) {
                    override fun onSuccess(result: HttpBean) {
                        // The success flag goes to savePaymentSuccess, which is read through
                        // getSavePaymentSuccess, not to saveLargeFormSuccess.
                        savePaymentSuccess.setValue(result.success)

                        // Transformation errors are only reported when the id is not 0
                        if (enterpriseFinancingId == null || enterpriseFinancingId != 0) {
                            if (enterpriseFinancingId == null || enterpriseFinancingId != 0) {
                                // Example: an id of null or 5 publishes the parsed bean, while an
                                // id of 0 skips it and leaves the previous value. If result.data
                                // is null, Gson writes the text null and parses it back to null,
                                // so observers receive null.
                                transformationError.setValue(Gson().fromJson(Gson().toJson(result.data),
                                        TransformationErrorTypeToken().type))
                            }
                        }
                    }
                })
    }

    /**
     * Unlike the other loads it returns the Disposable from model.getBankBranches, so the caller
     * can dispose an earlier query before starting another. It uses DefaultCallBack instead of
     * LoadingCallBack.
     */
    fun queryBankUnions(context: Context,
                        province: String?,
                        city: String?,
                        subBranch: String?,
                        bankName: String?): Disposable {
        return model.getBankBranches(province,city,subBranch,bankName,object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Round trip: result.data, whatever object it holds, is serialized and then parsed
                // with the List<BankUnionBean> type from the token. LiveData.setValue must run on
                // the main thread, so this callback has to be delivered there; the same applies to
                // every callback below.
                bankUnionList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        BankUnionListTypeToken().type))
            }
        })
    }

    fun loadBankNames(context: Context) {
        // The bank names come from model.loadProfile, and its data is parsed as
        // List<BankNameBean>.
        model.loadProfile(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                bankNameList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        BankNameListTypeToken().type))
            }
        })
    }

    /**
     * Returns without a request while refreshingAppointments is set; status and page are passed to
     * getMessageList unchanged.
     */
    fun loadAppointments(context: Context, refreshLayout: SwipeRefreshLayout, status: Int, page: Int) {
        if (refreshingAppointments) {
            return
        }

        model.getMessageList(status,page,object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onStart() {
                // super.onStart runs before the flag is raised, so the base callback keeps its own
                // handling; onFinish likewise calls super before clearing the flag.
                super.onStart()
                refreshingAppointments = true
            }

            override fun onFinish() {
                super.onFinish()
                // If onFinish were never reached, the flag would stay true and block every later
                // call; setRefreshingAppointments can clear it by hand.
                refreshingAppointments = false
            }

            override fun onSuccess(result: HttpBean) {
                // Each page's result replaces the previous value instead of adding to it, so any
                // accumulation across pages has to happen in the observer.
                myAppointmentProduct.setValue(Gson().fromJson(Gson().toJson(result.data),
                        MyAppointmentProductTypeToken().type))
            }
        })
    }

    /**
     * typeId may be null and goes to getProjectList unchanged; refreshingProducts guards this load
     * in the same way as loadAppointments.
     */
    fun loadProducts(context: Context, refreshLayout: SwipeRefreshLayout, typeId: Int?, page: Int) {
        if (refreshingProducts) {
            return
        }

        model.getProjectList(typeId,page,object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onStart() {
                super.onStart()
                refreshingProducts = true
            }

            override fun onFinish() {
                super.onFinish()
                refreshingProducts = false
            }

            override fun onSuccess(result: HttpBean) {
                // The parsed ProductBean replaces whatever value product held before.
                product.setValue(Gson().fromJson(Gson().toJson(result.data),
                        ProductBeanTypeToken().type))
            }
        })
    }

    /**
     * Has no busy flag, so every call sends a request, and whichever success arrives last sets
     * customerList.
     */
    fun loadCustomers(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int?) {
        model.getManagerInfo(id,page,object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onSuccess(result: HttpBean) {
                customerList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerListTypeToken().type))
            }
        })
    }

    /**
     * Passes all the filters to getCustomerRecords unchanged; followUpType is the only non-null
     * one. refreshingCustomerRecords guards this load.
     */
    fun loadCustomerRecords(context: Context, refreshLayout: SwipeRefreshLayout, operatorId: Int?, customerIdentifier: Int?, followUpType: Int, deadline: String?, startTime: String?, endTime: String?) {
        if (refreshingCustomerRecords) {
            return
        }

        model.getCustomerRecords(operatorId,customerIdentifier,followUpType,deadline,startTime,endTime,object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onStart() {
                super.onStart()
                refreshingCustomerRecords = true
            }

            override fun onFinish() {
                super.onFinish()
                refreshingCustomerRecords = false
            }

            override fun onSuccess(result: HttpBean) {
                // The response is parsed as CustomerAssetManagementBean and published through
                // getCustomerAssetManagement.
                customerAssetManagementBean.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerAssetManagementTypeToken().type))
            }
        })
    }

    fun loadProductContent(context: Context, id: Int?) {
        // Fetches through model.getInfoById; id may be null and is passed unchanged.
        model.getInfoById(id,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                productContent.setValue(Gson().fromJson(Gson().toJson(result.data),
                        ProductContentTypeToken().type))
            }
        })
    }

    /**
     * The JsonArray value is passed to updateLabels as it is; only the success flag comes back.
     */
    fun submitCustomerPatch(context: Context, enterpriseFinancingId: Int?, result: JsonArray?) {
        model.updateLabels(enterpriseFinancingId,result,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // Inside this callback, result is the HttpBean parameter, which shadows the
                // JsonArray argument of the same name.
                submitCustomerPatchSuccess.setValue(result.success)
            }
        })
    }

    fun removeAppointment(context: Context, id: Int?, projectId: Int?) {
        // Calls model.getBusinessStaff with both ids and keeps only the success flag; like
        // queryBankUnions, it uses DefaultCallBack.
        model.getBusinessStaff(id,projectId,object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                removeAppointmentSuccess.setValue(result.success)
            }
        })
    }

    /**
     * body is non-null, while noteInfo, communicationPlan, nextCommunicationTime and status may be
     * null; saveFollowUp receives all of them unchanged.
     */
    fun submitAppointmentBody(context: Context, id: Int?, projectId: Int?, body: String, noteInfo: JsonArray?, communicationPlan: String?, nextCommunicationTime: String?, status: String?) {
        model.saveFollowUp(id,projectId,body,noteInfo,communicationPlan,nextCommunicationTime,status,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                submitAppointmentBodySuccess.setValue(result.success)
            }
        })
    }

    /**
     * bespeakMoney and rate are non-null strings passed to submitBespeak without parsing;
     * bankCardId may be null.
     */
    fun bespeakProduct(context: Context, id: Int?, productId: Int?, bespeakMoney: String, bankCardId: Int?, rate: String) {
        model.submitBespeak(id,productId,bespeakMoney,bankCardId,rate,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                bespeakSuccess.setValue(result.success)
            }
        })
    }

    /**
     * The File goes to uploadAttachment unchanged; this method does not check whether it exists.
     */
    fun uploadCustomerFile(context: Context, propertyId: Int?, type: String?, file: File) {
        model.uploadAttachment(propertyId,type,file,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                uploadSuccess.setValue(result.success)
            }
        })
    }

    /**
     * Sends the bank details through submitRefundBank; the outcome lands in saveCustomerInfoFlag,
     * read through getSaveCustomerInfoFlag.
     */
    fun saveCustomerInfo(context: Context, id: Int?, bankAccount: String?, bankUnion: String?, bankCode: String?) {
        model.submitRefundBank(id,bankAccount,bankUnion,bankCode,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                saveCustomerInfoFlag.setValue(result.success)
            }
        })
    }

    /**
     * Sends the payment fields through submitPaymentInfo, all of them nullable and unchanged.
     */
    fun saveAppointmentInfo(context: Context, propertyId: Int?, seller: String?, storeName: String?, contractNumber: String?, storeOrderAmount: String?, productName: String?) {
        model.submitPaymentInfo(propertyId,seller,storeName,contractNumber,storeOrderAmount,productName,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                saveAppointmentInfoSuccess.setValue(result.success)
            }
        })
    }

    /**
     * Works like submitAppointmentBody without the separate id: saveFollowUpRecord receives
     * propertyId, the non-null body and the optional fields.
     */
    fun submitCustomerBody(context: Context, propertyId: Int?, body: String, noteInfo: JsonArray?, communicationPlan: String?, nextCommunicationTime: String?, status: String?) {
        model.saveFollowUpRecord(propertyId,body,noteInfo,communicationPlan,nextCommunicationTime,status,object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                submitCustomerBodySuccess.setValue(result.success)
            }
        })
    }

    /**
     * Setting true blocks loadProducts until onFinish or another call clears the flag; setting
     * false lets a new request start even if one is still running.
     */
    fun setRefreshingProducts(refreshingProducts: Boolean) {
        this.refreshingProducts = refreshingProducts
    }

    fun getBankNameList(): MutableLiveData<List<BankNameBean>> = bankNameList

    fun loadProvinces(context: Context) {
        // Provinces come from model.getSettings and are parsed as List<ProvinceBean>.
        model.getSettings(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                provinceList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        ProvinceListTypeToken().type))
            }
        })
    }

    fun loadAppointmentDetail(context: Context, propertyId: Int?) {
        // Detail comes from model.getAppointmentStatus for the given propertyId.
        model.getAppointmentStatus(propertyId,object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                myAppointmentProductDetail.setValue(Gson().fromJson(Gson().toJson(result.data),
                        MyAppointmentProductDetailTypeToken().type))
            }
        })
    }

    fun cancelAppointment(context: Context, id: Int?, propertyId: Int?) {
        // Calls model.addCommunicationRecord and keeps only the success flag.
        model.addCommunicationRecord(id,propertyId,object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                cancelAppointmentSuccess.setValue(result.success)
            }
        })
    }

    /**
     * refreshingCustomers guards this load; each result replaces customerRecordList with a
     * ListBean of records.
     */
    fun loadCustomerPage(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, page: Int) {
        if (refreshingCustomers) {
            return
        }

        model.getCustomerPage(id,page,object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onStart() {
                super.onStart()
                refreshingCustomers = true
            }

            override fun onFinish() {
                super.onFinish()
                refreshingCustomers = false
            }

            override fun onSuccess(result: HttpBean) {
                customerRecordList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerRecordListTypeToken().type))
            }
        })
    }

    /**
     * Overrides the appointments busy flag; this has the same effects as setRefreshingProducts,
     * but for loadAppointments.
     */
    fun setRefreshingAppointments(refreshingAppointments: Boolean) {
        this.refreshingAppointments = refreshingAppointments
    }

    fun loadProductTypes(context: Context) {
        // Product types come from model.getTodos and are parsed as List<ProductTypeBean>.
        model.getTodos(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                productTypeList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        ProductTypeListTypeToken().type))
            }
        })
    }

    fun loadPaymentInfo(context: Context, propertyId: Int?) {
        // Payment info comes from model.getAppointmentLog for the given propertyId.
        model.getAppointmentLog(propertyId,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                myAppointmentPaymentInfo.setValue(Gson().fromJson(Gson().toJson(result.data),
                        MyAppointmentProductPaymentInfoTypeToken().type))
            }
        })
    }

    /**
     * Overrides the flag that guards loadCustomerPage.
     */
    fun setRefreshingCustomers(refreshingCustomers: Boolean) {
        this.refreshingCustomers = refreshingCustomers
    }

    fun getBankUnionList(): MutableLiveData<List<BankUnionBean>> = bankUnionList

    fun loadCustomerTags(context: Context) {
        // Tags come from model.getStatistics and are parsed as List<CustomerTagBean>.
        model.getStatistics(object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                customerTagList.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerTagListTypeToken().type))
            }
        })
    }

    fun loadCustomerDetail(context: Context, id: Int?) {
        // Detail comes from model.getRecordDetail for the given id.
        model.getRecordDetail(id,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                customerDetail.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerDetailTypeToken().type))
            }
        })
    }

    /**
     * Overrides the flag that guards loadCustomerRecords.
     */
    fun setRefreshingCustomerRecords(refreshingCustomerRecords: Boolean) {
        this.refreshingCustomerRecords = refreshingCustomerRecords
    }

    fun getProvinceList(): MutableLiveData<List<ProvinceBean>> = provinceList

    fun loadCustomerInfo(context: Context, recordId: Int?) {
        // Fills customerInfo from the data returned by model.deleteRecord.
        model.deleteRecord(recordId,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                customerInfo.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerInfoTypeToken().type))
            }
        })
    }

    fun getProductTypeList(): MutableLiveData<List<ProductTypeBean>> = productTypeList

    fun loadCustomerAssetDetail(context: Context, id: Int?) {
        // Asset detail comes from model.getAppointmentInfo and is published through
        // getCustomerAssetManagementDetail.
        model.getAppointmentInfo(id,object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                customerAssetManagementDetail.setValue(Gson().fromJson(Gson().toJson(result.data),
                        CustomerAssetManagementDetailTypeToken().type))
            }
        })
    }

    fun getProduct(): MutableLiveData<ProductBean> = product

    fun getProductContent(): MutableLiveData<ProductContentBean> = productContent

    fun getBespeakSuccess(): MutableLiveData<Boolean> = bespeakSuccess

    fun getMyAppointmentProduct(): MutableLiveData<MyAppointmentProductBean> = myAppointmentProduct

    fun getMyAppointmentProductDetail(): MutableLiveData<MyAppointmentProductDetailBean> = myAppointmentProductDetail

    fun getUploadSuccess(): MutableLiveData<Boolean> = uploadSuccess

    fun getSaveAppointmentInfoSuccess(): MutableLiveData<Boolean> = saveAppointmentInfoSuccess

    fun getMyAppointmentPaymentInfo(): MutableLiveData<MyAppointmentProductPaymentInfoBean> = myAppointmentPaymentInfo

    /**
     * Set by the success callback of saveLargeFormAndTransform.
     */
    fun getSavePaymentSuccess(): MutableLiveData<Boolean> = savePaymentSuccess

    /**
     * Set only inside the success callback of saveLargeFormAndTransform.
     */
    fun getTransformationError(): MutableLiveData<TransformationErrorBean> = transformationError

    fun getCustomerTagList(): MutableLiveData<List<CustomerTagBean>> = customerTagList

    fun getCustomerList(): MutableLiveData<List<CustomerBean>> = customerList

    fun getCustomerDetail(): MutableLiveData<CustomerDetailBean> = customerDetail

    fun getCustomerInfo(): MutableLiveData<CustomerInfoBean> = customerInfo

    /**
     * Set by saveLargeForm.
     */
    fun getSaveLargeFormSuccess(): MutableLiveData<Boolean> = saveLargeFormSuccess

    fun getSubmitCustomerPatchSuccess(): MutableLiveData<Boolean> = submitCustomerPatchSuccess

    fun getSubmitCustomerBodySuccess(): MutableLiveData<Boolean> = submitCustomerBodySuccess

    fun getSubmitAppointmentBodySuccess(): MutableLiveData<Boolean> = submitAppointmentBodySuccess

    fun getCancelAppointmentSuccess(): MutableLiveData<Boolean> = cancelAppointmentSuccess

    /**
     * Set by loadCustomerPage.
     */
    fun getCustomerRecordList(): MutableLiveData<ListBean<CustomerRecordBean>> = customerRecordList

    /**
     * Set by removeAppointment.
     */
    fun getRemoveAppointmentSuccess(): MutableLiveData<Boolean> = removeAppointmentSuccess

}
