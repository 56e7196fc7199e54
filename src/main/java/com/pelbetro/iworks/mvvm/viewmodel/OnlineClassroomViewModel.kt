/*
 * Fetches online-classroom data through a ManagerRequest model and publishes each typed result to
 * its own LiveData. Every loader passes its arguments to one model call with an anonymous
 * callback, whose onSuccess converts result.data into a bean using a Gson round trip and the
 * matching TypeToken subclass. Only loadClasses keeps state across calls: its callback sets and
 * clears the loading flag, and while that flag is set further page requests return early.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.online_classroom.BannerBean
import com.pelbetro.iworks.bean.online_classroom.ClassesBean
import com.pelbetro.iworks.bean.online_classroom.ClassesDetailBean
import com.pelbetro.iworks.bean.online_classroom.HomeBean
import com.pelbetro.iworks.bean.online_classroom.TypeBean
import com.pelbetro.iworks.mvvm.api.ManagerRequest
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.widget.SwipeRefreshLayout

class OnlineClassroomViewModel : BaseViewModel<ManagerRequest>() {

    var home = MutableLiveData<HomeBean>()

    var typeList = MutableLiveData<List<TypeBean>>()

    var bannerList = MutableLiveData<List<BannerBean>>()

    var classesList = MutableLiveData<ListBean<ClassesBean>>()

    var classDetail = MutableLiveData<ClassesDetailBean>()

    /**
     * True from the list callback's onStart until its onFinish; only loadClasses reads it, to drop
     * calls made in between.
     */
    var loading = false

    fun loadHome(context: Context, id: Int?, contentId: Int?, size: Int?) {
        model.listByManager(id, contentId, size, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // result.data is written back to JSON and parsed again so that Gson builds a typed
                // HomeBean instead of keeping the untyped value; every loader here uses the same
                // round trip, and assigning value requires onSuccess to run on the main thread.
                home.value = Gson().fromJson(Gson().toJson(result.data), HomeToken().type)
            }
        })
    }

    fun loadTypes(context: Context, id: Int?) {
        model.queryByBusinessId(id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                typeList.value = Gson().fromJson(Gson().toJson(result.data),
                        TypeListToken().type)
            }
        })
    }

    fun loadBanners(context: Context, managerId: Int?, contentId: Int?, id: Int?) {
        model.queryByManager(managerId, contentId, id, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                bannerList.value = Gson().fromJson(Gson().toJson(result.data),
                        BannerListToken().type)
            }
        })
    }

    /**
     * Each successful call replaces the whole value of classesList with the one page it received.
     */
    fun loadClasses(context: Context, refreshLayout: SwipeRefreshLayout, businessId: Int?,
                    typeId: Int?, contentId: Int?, page: Int?, size: Int?, type: Int) {
        // Skip while a previous request is still running
        if (loading) return
        model.listPaged(businessId, typeId, contentId, page, size, type, object : SwipeRefreshCallBack(context, refreshLayout) {

            override fun onStart() {
                // super is called first so the base callback keeps its own start handling before
                // the flag is raised.
                super.onStart()
                loading = true
            }

            override fun onFinish() {
                // The flag is cleared only here, so loadClasses stays blocked until the callback
                // reports that it has finished.
                super.onFinish()
                loading = false
            }

            override fun onSuccess(result: HttpBean) {
                classesList.value = Gson().fromJson(Gson().toJson(result.data), ClassesListToken().type)
            }

        })
    }

    fun loadClassDetail(context: Context, managerId: Int?, businessId: Int?, contentId: Int?, id: Int?) {
        model.queryByManagerAndId(managerId, businessId, contentId, id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                classDetail.value = Gson().fromJson(Gson().toJson(result.data), ClassDetailToken().type)
            }

        })
    }

    fun fetchSilently(context: Context, id: Int?) {
        // The same context is given twice to EmptyCallBack, and no LiveData is updated, so the
        // request itself is the only effect this class sees.
        model.queryById(id, EmptyCallBack(context, context))
    }

    /**
     * Each token subclass fixes its type argument, so .type returns the full generic type, such as
     * List<TypeBean>, which Gson needs to build the right element beans.
     */
    class HomeToken : TypeToken<HomeBean>()

    class TypeListToken : TypeToken<List<TypeBean>>()

    class BannerListToken : TypeToken<List<BannerBean>>()

    class ClassesListToken : TypeToken<ListBean<ClassesBean>>()

    class ClassDetailToken : TypeToken<ClassesDetailBean>()

    // Callback whose response is ignored
    class EmptyCallBack(private val callerContext: Context, context: Context) : DefaultCallBack(context) {

        override fun onSuccess(result: HttpBean) {
        }
    }

}
