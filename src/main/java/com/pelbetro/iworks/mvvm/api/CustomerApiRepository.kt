/*
 * Builds request bodies for customer, appointment, follow-up, payment and file-upload calls, and
 * sends each one through the shared service at ConfigManager.obtain().mV1Service. Every method
 * fills a body from its arguments, calls exactly one service method, and passes that call through
 * addSubscribe with the caller's callback. Most methods start from a fresh Gson JsonObject; the
 * two follow-up saves start from buildParams(), and the upload uses a multipart body. The
 * Disposable returned to the caller is the handle for cancelling the request, and these methods
 * keep no state of their own between calls. Arguments are handled differently from method to
 * method: some keys are always written, as JSON null when the argument is null, while others are
 * skipped when null, empty or zero.
 */
package com.pelbetro.iworks.mvvm.api

import com.alnonor.frame.extend.addSubscribe
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import io.reactivex.disposables.Disposable
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Extends PhoneParams only to reach buildParams(), which seeds saveFollowUp and
 * saveFollowUpRecord. Every other method builds its body without it.
 */
class CustomerApiRepository : PhoneParams() {
    fun getMessageList(
        flag: Int,
        page: Int,
        callBack: SwipeRefreshCallBack
    ): Disposable {
        // flag and page are non-null Ints, so both keys always carry numbers. The
        // SwipeRefreshCallBack receives the page of results from findAppointmentList.
        val params = JsonObject()
        params.addProperty("flag", flag)
        params.addProperty("page", page)
        return ConfigManager.obtain().mV1Service.findAppointmentList(params).addSubscribe(callBack)
    }

    //    获取个人信息
    fun loadProfile(
        callBack: LoadingCallBack
    ): Disposable {
        // An empty JSON object is sent to selectBankName, so no caller argument shapes this
        // request.
        val params = JsonObject()
        return ConfigManager.obtain().mV1Service.selectBankName(params).addSubscribe(callBack)
    }

    //获取客户列表
    fun getProjectList(
        projectTypeId: Int?,
        page: Int,
        callBack: SwipeRefreshCallBack
    ): Disposable {
        // Gson's addProperty stores a JSON null when projectTypeId is null. The key is therefore
        // always present, unlike the optional filters in getCustomerRecords, which are left out
        // entirely.
        val params = JsonObject()
        params.addProperty(
            "projectTypeId",
            projectTypeId
        )//项目类型
        params.addProperty("page", page)
        return ConfigManager.obtain().mV1Service.getListPage(params)
            .addSubscribe(callBack)
    }

    //    修改标签
    fun updateLabels(
        id: Int?,
        labels: JsonArray?,
        callBack: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("id", id)//id，客户标识 id
        // If labels is null, Gson's add stores JSON null under "labels" instead of omitting the
        // key.
        params.add("labels", labels)
        return ConfigManager.obtain().mV1Service.changeTag(params)
            .addSubscribe(callBack)
    }

    //    获取客户信息通过id
    fun getInfoById(
        id: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // A null id is written as JSON null, so getProductDetail always receives an "id" key.
        val params = JsonObject()
        params.addProperty("id", id)
        return ConfigManager.obtain().mV1Service.getProductDetail(params)
            .addSubscribe(callBack)
    }

    //   客户预约记录
    fun getCustomerRecords(
        customerId: Int?,
        projectTypeId: Int?,
        page: Int,
        keyword: String?,
        selectYear: String?,
        selectMonth: String?,
        callBack: SwipeRefreshCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty(
            "customerId",
            customerId
        )//客户id
        params.addProperty(
            "projectTypeId",
            projectTypeId
        )//项目类型
        // customerId, projectTypeId and page are always written. The three filters below are added
        // only when they are non-null and non-empty.
        params.addProperty("page", page)
        // The safe call gives null for a null keyword, and null == true is false, so both null and
        // "" skip the key. A single space " " is not empty, so it is sent as the keyword.
        if (keyword?.isNotEmpty() == true) params.addProperty(
            "keyword",
            keyword
        )  //	搜索关键字
        if (selectYear?.isNotEmpty() == true) params.addProperty(
            "selectYear",
            selectYear
        )  //	筛选年
        // selectYear and selectMonth are checked separately, so a month can be sent without a year
        // and the reverse.
        if (selectMonth?.isNotEmpty() == true) params.addProperty(
            "selectMonth",
            selectMonth
        )  //	筛选月
        return ConfigManager.obtain().mV1Service.getCustomerAppointment(params)
            .addSubscribe(callBack)
    }

    //    分配客户-获取业务员
    fun getBusinessStaff(
        businessId: Int?,
        staffBusinessId: Int?,
        callBack: DefaultCallBack
    ): Disposable {
        // Both ids are always written, as JSON null when missing. The body goes to appLogin, and
        // its result goes to a DefaultCallBack rather than a loading or refresh callback.
        val params = JsonObject()
        params.addProperty(
            "businessId",
            businessId
        )//    登录用户的ID
        params.addProperty(
            "staffBusinessId",
            staffBusinessId
        )//    主管id
        return ConfigManager.obtain().mV1Service.appLogin(params)
            .addSubscribe(callBack)
    }

    //    沟通记录--短信/电话
    fun addCommunicationRecord(
        customerId: Int?,
        type: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty(
            "customerId",
            customerId
        )
        params.addProperty(
            "type",
            type
        )//    会话类型
        // The title follows from type. For example, type 6 gives the phone-communication text,
        // type 7 gives the SMS text, and any other value, including null, gives an empty string.
        params.addProperty(
            "title",
            if (type == 6) "电话沟通" else if (type == 7) "短信沟通" else ""
        )//标题

        return ConfigManager.obtain().mV1Service.addPassive(params)
            .addSubscribe(callBack)
    }

    /**
     * 获取经理人信息
     * @param companyId Int? 公司id
     * @param managerCode Int? 经理人id
     * @param callBack SwipeRefreshCallBack
     * @return Disposable
     */
    fun getManagerInfo(
        companyId: Int?,
        managerCode: Int?,
        callBack: SwipeRefreshCallBack
    ): Disposable {
        // Neither id is checked, so a null becomes JSON null. There is no page key, even though
        // the result goes to a SwipeRefreshCallBack.
        val params = JsonObject()
        params.addProperty(
            "companyId",
            companyId
        )
        params.addProperty(
            "managerCode",
            managerCode
        )
        return ConfigManager.obtain().mV1Service.findByManager(params)
            .addSubscribe(callBack)

    }

    /**
     * 新增跟进
     * @param customerId Int?
     * @param id Int?
     * @param body String  跟进内容
     * @param annexList JsonArray?  附件
     * @param address String?  地址
     * @param latitude String?  纬度
     * @param longitude String?  经度
     * @param callBack
     * @return Disposable
     */
    fun saveFollowUp(
        customerId: Int?,
        id: Int?,
        body: String,
        annexList: JsonArray?,
        address: String?,
        latitude: String?,
        longitude: String?,
        callBack: LoadingCallBack
    ): Disposable {
        // Starts from buildParams() instead of an empty object, so whatever that supplies is
        // already in the body. The addProperty calls below replace any key of the same name,
        // because a Gson JsonObject keeps one value per key.
        val params = buildParams()

        params.addProperty("customerId", customerId)
        // id is always written, as JSON null when absent, and the body goes to updateFollowById.
        // saveFollowUpRecord sends no id and posts to addFollow instead.
        params.addProperty("id", id)
        params.addProperty("body", body)
        // A null annexList is stored as JSON null. address, latitude and longitude below behave
        // the same way, so all seven keys are always present.
        params.add("annexList", annexList)
        params.addProperty("address", address)
        params.addProperty("latitude", latitude)
        params.addProperty("longitude", longitude)

        return ConfigManager.obtain().mV1Service.updateFollowById(params)
            .addSubscribe(callBack)
    }

    //    提交预约
    fun submitBespeak(
        id: Int?,
        productId: Int?,
        bespeakMoney: String,
        customerId: Int?,
        rate: String,
        callBack: LoadingCallBack
    ): Disposable {
        val params = JsonObject()
        // Null and zero are both treated as "not set" for the three ids. For example, id = 0 with
        // productId = 12 sends only "productId", "bespeakMoney" and "rate", with no "id" or
        // "customerId".
        if (id != null && id != 0) params.addProperty(
            "id",
            id
        )//主键id
        if (productId != null && productId != 0) params.addProperty(
            "productId",
            productId
        )//    意向产品id
        if (customerId != null && customerId != 0) params.addProperty(
            "customerId",
            customerId
        )
        // bespeakMoney and rate are non-null Strings and are always written, even when empty. The
        // amount is sent as text, exactly as the caller formatted it.
        params.addProperty(
            "bespeakMoney",
            bespeakMoney
        )//预约金额
        params.addProperty("rate", rate)//意向利率
        return ConfigManager.obtain().mV1Service.startReservation(params)
            .addSubscribe(callBack)
    }

    /**
     * 保存跟进记录
     * @param customerId Int?
     * @param body String
     * @param annexList JsonArray?
     * @param address String?
     * @param latitude String?
     * @param longitude String?
     * @param callBack LoadingCallBack
     * @return Disposable
     */
    fun saveFollowUpRecord(
        customerId: Int?,
        body: String,
        annexList: JsonArray?,
        address: String?,
        latitude: String?,
        longitude: String?,
        callBack: LoadingCallBack
    ): Disposable {
        // Same seeding and key rules as saveFollowUp, but with no id key, and the body is sent to
        // addFollow.
        val params = buildParams()

        params.addProperty("customerId", customerId)
        params.addProperty("body", body)
        params.add("annexList", annexList)
        params.addProperty("address", address)
        params.addProperty("latitude", latitude)
        params.addProperty("longitude", longitude)

        return ConfigManager.obtain().mV1Service.addFollow(params)
            .addSubscribe(callBack)
    }

    //    文件上传
    fun uploadAttachment(
        appointmentId: Int?,
        upLoadName: String?,
        file: File,
        callBack: LoadingCallBack
    ): Disposable {
        // Builds a multipart body from two text fields and one file part. The builder is only used
        // to assemble parts; the type and boundary of the finished body are not sent on.
        val builder = MultipartBody.Builder().apply {
            // The whole file becomes the request body, labelled with the parsed media type. This
            // literal is a valid type string, so MediaType.parse returns a non-null value here.
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            // Kotlin's toString on a nullable value yields the text "null". A missing
            // appointmentId or upLoadName is therefore sent as that four-letter string, not left
            // out.
            addFormDataPart("appointmentId", appointmentId.toString())
            addFormDataPart("upLoadName", upLoadName.toString())
            // The part's filename comes from file.name, so the server sees the local file's name
            // without its directory path.
            addFormDataPart("file", file.name, fileBody)
        }
        // Only the list of parts from the built body is passed to uploadFile, in the order they
        // were added: appointmentId, upLoadName, then file.
        return ConfigManager.obtain().mV1Service.uploadFile(builder.build().parts())
            .addSubscribe(callBack)
    }

    //    提交退款/收款银行卡
    fun submitRefundBank(
        appointmentId: Int?,
        refundBankCard: String?,
        refundBankNameLarge: String?,
        reimbursementBank: String?,
        callBack: LoadingCallBack
    ): Disposable {
        // All four keys are always written, as JSON null when the argument is null. Unlike
        // submitBespeak, no zero or empty check is made here.
        val params = JsonObject()
        params.addProperty(
            "appointmentId",
            appointmentId
        )//预约id
        params.addProperty(
            "refundBankCard",
            refundBankCard
        )//银行卡号
        params.addProperty(
            "refundBankNameLarge",
            refundBankNameLarge
        )//银行名
        params.addProperty(
            "reimbursementBank",
            reimbursementBank
        )
        return ConfigManager.obtain().mV1Service.updateRefundData(params)
            .addSubscribe(callBack)
    }

    //    提交放款资料
    fun submitPaymentInfo(
        appointmentId: Int?,
        amountMoney: String?,
        rate: String?,
        bankCard: String?,
        bankNameLarge: String?,
        outputBankName: String?,
        callBack: LoadingCallBack
    ): Disposable {
        // Every argument is written unconditionally. amountMoney and rate are Strings passed
        // through as given, so the caller owns their formatting.
        val params = JsonObject()
        params.addProperty(
            "appointmentId",
            appointmentId
        )//	预约id
        params.addProperty(
            "amountMoney",
            amountMoney
        )//	放款金额
        params.addProperty("rate", rate)//	放款利率
        params.addProperty(
            "bankCard",
            bankCard
        )//	放款银行卡号
        params.addProperty(
            "bankNameLarge",
            bankNameLarge
        )//	开户行主银行
        params.addProperty(
            "outputBankName",
            outputBankName
        )//	放款支行
        return ConfigManager.obtain().mV1Service.editPayment(params)
            .addSubscribe(callBack)
    }

    /**
     * 修改客户信息
     * @param id Int?
     * @param avatar String?
     * @param customerName String?
     * @param sex String?
     * @param phone String?
     * @param idcard String?
     * @param birthday String?
     * @param bankCardNum String?
     * @param industry String?
     * @param isMarry String?
     * @param education String?
     * @param politicalOutlook String?
     * @param interest String?
     * @param spouseName String?
     * @param spouseAge String?
     * @param isParent String?
     * @param fatherAge String?
     * @param fatherPhysicalState String?
     * @param motherAge String?
     * @param motherPhysicalState String?
     * @param address String?
     * @param haveCar String?
     * @param cars String?
     * @param mark String?
     * @param province String?
     * @param provinceName String?
     * @param city String?
     * @param cityName String?
     * @param area String?
     * @param areaName String?
     * @param callBack LoadingCallBack
     * @return Disposable
     */
    fun updateCustomer(
        id: Int?,
        avatar: String?,
        customerName: String?,
        sex: String?,
        phone: String?,
        idcard: String?,
        birthday: String?,
        bankCardNum: String?,
        industry: String?,
        isMarry: String?,
        education: String?,
        politicalOutlook: String?,
        interest: String?,
        spouseName: String?,
        spouseAge: String?,
        isParent: String?,
        fatherAge: String?,
        fatherPhysicalState: String?,
        motherAge: String?,
        motherPhysicalState: String?,
        address: String?,
        haveCar: String?,
        cars: String?,
        mark: String?,
        province: String?,
        provinceName: String?,
        city: String?,
        cityName: String?,
        area: String?,
        areaName: String?,
        callBack: LoadingCallBack
    ): Disposable {
        // id, customerName, sex and phone are always written, as JSON null when null. Every other
        // field is added only when non-empty. For example, passing "" for birthday leaves the key
        // out, so this method cannot send an empty birthday.
        val params = JsonObject()
        params.addProperty("id", id)
        if (avatar?.isNotEmpty() == true) params.addProperty("avatar", avatar)
        params.addProperty("customerName", customerName)
        params.addProperty("sex", sex)
        params.addProperty("phone", phone)
        if (idcard?.isNotEmpty() == true) params.addProperty("idcard", idcard)
        if (birthday?.isNotEmpty() == true) params.addProperty("birthday", birthday)
        if (bankCardNum?.isNotEmpty() == true) params.addProperty("bankCardNum", bankCardNum)
        if (industry?.isNotEmpty() == true) params.addProperty("industry", industry)
        if (isMarry?.isNotEmpty() == true) params.addProperty("isMarry", isMarry)
        if (education?.isNotEmpty() == true) params.addProperty("education", education)
        if (politicalOutlook?.isNotEmpty() == true) params.addProperty(
            "politicalOutlook",
            politicalOutlook
        )
        if (interest?.isNotEmpty() == true) params.addProperty("interest", interest)
        if (spouseName?.isNotEmpty() == true) params.addProperty("spouseName", spouseName)
        if (spouseAge?.isNotEmpty() == true) params.addProperty("spouseAge", spouseAge)
        if (isParent?.isNotEmpty() == true) params.addProperty("isParent", isParent)
        if (fatherAge?.isNotEmpty() == true) params.addProperty("fatherAge", fatherAge)
        if (fatherPhysicalState?.isNotEmpty() == true) params.addProperty(
            "fatherPhysicalState",
            fatherPhysicalState
        )
        if (motherAge?.isNotEmpty() == true) params.addProperty("motherAge", motherAge)
        if (motherPhysicalState?.isNotEmpty() == true) params.addProperty(
            "motherPhysicalState",
            motherPhysicalState
        )
        if (address?.isNotEmpty() == true) params.addProperty("address", address)
        if (haveCar?.isNotEmpty() == true) params.addProperty("haveCar", haveCar)
        if (cars?.isNotEmpty() == true) params.addProperty("cars", cars)
        if (mark?.isNotEmpty() == true) params.addProperty("mark", mark)
        if (province?.isNotEmpty() == true) params.addProperty("province", province)
        if (provinceName?.isNotEmpty() == true) params.addProperty("provinceName", provinceName)
        if (city?.isNotEmpty() == true) params.addProperty("city", city)
        if (cityName?.isNotEmpty() == true) params.addProperty("cityName", cityName)
        if (area?.isNotEmpty() == true) params.addProperty("area", area)
        if (areaName?.isNotEmpty() == true) params.addProperty("areaName", areaName)
        return ConfigManager.obtain().mV1Service.updateCustomer(params)
            .addSubscribe(callBack)
    }

    /**
     * All four keys are always present, with null arguments stored as JSON null. The result from
     * selectBankUnion goes to a DefaultCallBack.
     */
    fun getBankBranches(
        province: String?,
        city: String?,
        headBank: String?,
        branchBank: String?,
        callBack: DefaultCallBack
    ): Disposable {
        val params = JsonObject()
        params.addProperty("province", province)
        params.addProperty("city", city)
        params.addProperty("headBank", headBank)
        params.addProperty("branchBank", branchBank)
        return ConfigManager.obtain().mV1Service.selectBankUnion(params)
            .addSubscribe(callBack)
    }

    fun addCustomer(
        avatar: String?,
        customerName: String?,
        sex: String?,
        phone: String?,
        idcard: String?,
        birthday: String?,
        bankCardNum: String?,
        industry: String?,
        isMarry: String?,
        education: String?,
        politicalOutlook: String?,
        interest: String?,
        spouseName: String?,
        spouseAge: String?,
        isParent: String?,
        fatherAge: String?,
        fatherPhysicalState: String?,
        motherAge: String?,
        motherPhysicalState: String?,
        address: String?,
        haveCar: String?,
        cars: String?,
        mark: String?,
        province: String?,
        provinceName: String?,
        city: String?,
        cityName: String?,
        area: String?,
        areaName: String?,
        clueId: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // Mirrors updateCustomer but has no id key. customerName, sex and phone are always
        // written, and the remaining profile fields are added only when non-empty.
        val params = JsonObject()
        if (avatar?.isNotEmpty() == true) params.addProperty("avatar", avatar)
        params.addProperty("customerName", customerName)
        params.addProperty("sex", sex)
        params.addProperty("phone", phone)
        if (idcard?.isNotEmpty() == true) params.addProperty("idcard", idcard)
        if (birthday?.isNotEmpty() == true) params.addProperty("birthday", birthday)
        if (bankCardNum?.isNotEmpty() == true) params.addProperty("bankCardNum", bankCardNum)
        if (industry?.isNotEmpty() == true) params.addProperty("industry", industry)
        if (isMarry?.isNotEmpty() == true) params.addProperty("isMarry", isMarry)
        if (education?.isNotEmpty() == true) params.addProperty("education", education)
        if (politicalOutlook?.isNotEmpty() == true) params.addProperty(
            "politicalOutlook",
            politicalOutlook
        )
        if (interest?.isNotEmpty() == true) params.addProperty("interest", interest)
        if (spouseName?.isNotEmpty() == true) params.addProperty("spouseName", spouseName)
        if (spouseAge?.isNotEmpty() == true) params.addProperty("spouseAge", spouseAge)
        if (isParent?.isNotEmpty() == true) params.addProperty("isParent", isParent)
        if (fatherAge?.isNotEmpty() == true) params.addProperty("fatherAge", fatherAge)
        if (fatherPhysicalState?.isNotEmpty() == true) params.addProperty(
            "fatherPhysicalState",
            fatherPhysicalState
        )
        if (motherAge?.isNotEmpty() == true) params.addProperty("motherAge", motherAge)
        if (motherPhysicalState?.isNotEmpty() == true) params.addProperty(
            "motherPhysicalState",
            motherPhysicalState
        )
        if (address?.isNotEmpty() == true) params.addProperty("address", address)
        if (haveCar?.isNotEmpty() == true) params.addProperty("haveCar", haveCar)
        if (cars?.isNotEmpty() == true) params.addProperty("cars", cars)
        if (mark?.isNotEmpty() == true) params.addProperty("mark", mark)
        if (province?.isNotEmpty() == true) params.addProperty("province", province)
        if (provinceName?.isNotEmpty() == true) params.addProperty("provinceName", provinceName)
        if (city?.isNotEmpty() == true) params.addProperty("city", city)
        if (cityName?.isNotEmpty() == true) params.addProperty("cityName", cityName)
        if (area?.isNotEmpty() == true) params.addProperty("area", area)
        if (areaName?.isNotEmpty() == true) params.addProperty("areaName", areaName)
        // clueId follows the same rule as the ids in submitBespeak: both null and 0 leave the key
        // out, so 0 never reaches the server.
        if (clueId != null && clueId != 0) params.addProperty("clueId", clueId)
        return ConfigManager.obtain().mV1Service.addCustomer(params)
            .addSubscribe(callBack)
    }

    fun getSettings(
        callBack: LoadingCallBack
    ): Disposable {
        // Sends an empty object to selectProvince, and the result goes to a LoadingCallBack.
        val params = JsonObject()
        return ConfigManager.obtain().mV1Service.selectProvince(params)
            .addSubscribe(callBack)
    }

    /**
     * 写跟进页面
     * @param customerId 客户id
     * @param page 页码
     */
    fun getCustomerPage(
        customerId: Int?,
        page: Int,
        callBack: SwipeRefreshCallBack
    ): Disposable {
        // customerId is written even when null, and page drives the SwipeRefreshCallBack's paging
        // through findModeListById.
        val params = JsonObject()
        params.addProperty("customerId", customerId)
        params.addProperty("page", page)
        return ConfigManager.obtain().mV1Service.findModeListById(params)
            .addSubscribe(callBack)
    }

    fun getAppointmentStatus(
        appointmentId: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // The only key is appointmentId. A null id is stored as JSON null rather than dropped, so
        // getAppointmentDetail always receives the key.
        val params = JsonObject()
        params.addProperty("appointmentId", appointmentId)
        return ConfigManager.obtain().mV1Service.getAppointmentDetail(params)
            .addSubscribe(callBack)
    }

    fun getTodos(
        callBack: LoadingCallBack
    ): Disposable {
        // No arguments: an empty object goes to findByCompany.
        val params = JsonObject()
        return ConfigManager.obtain().mV1Service.findByCompany(params)
            .addSubscribe(callBack)
    }

    fun getAppointmentLog(
        appointmentId: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // Same single-key body as getAppointmentStatus, but sent to getAppointmentAccount.
        val params = JsonObject()
        params.addProperty("appointmentId", appointmentId)
        return ConfigManager.obtain().mV1Service.getAppointmentAccount(params)
            .addSubscribe(callBack)
    }

    fun getStatistics(
        callBack: LoadingCallBack
    ): Disposable {
        // No arguments: an empty object goes to showTag, and the result goes to a LoadingCallBack.
        val params = JsonObject()
        return ConfigManager.obtain().mV1Service.showTag(params)
            .addSubscribe(callBack)
    }

    fun getRecordDetail(
        id: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // id is always present, as JSON null when null, in the body sent to customerDetail.
        val params = JsonObject()
        params.addProperty("id", id)
        return ConfigManager.obtain().mV1Service.customerDetail(params)
            .addSubscribe(callBack)
    }

    fun deleteRecord(
        id: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // Same single "id" body as getRecordDetail, but sent to findBaseById.
        val params = JsonObject()
        params.addProperty("id", id)
        return ConfigManager.obtain().mV1Service.findBaseById(params)
            .addSubscribe(callBack)
    }

    fun getAppointmentInfo(
        appointmentId: Int?,
        callBack: LoadingCallBack
    ): Disposable {
        // appointmentId is always written, and the body goes to getCustomerAppointmentDetail. This
        // is a different service call from getAppointmentStatus, even though the request body is
        // identical.
        val params = JsonObject()
        params.addProperty("appointmentId", appointmentId)
        return ConfigManager.obtain().mV1Service.getCustomerAppointmentDetail(params)
            .addSubscribe(callBack)
    }
}
