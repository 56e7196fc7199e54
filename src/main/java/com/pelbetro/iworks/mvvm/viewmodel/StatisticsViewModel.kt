/*
 * Loads statistics and achievement figures through the PerformanceRequest model and publishes each
 * decoded result in its own MutableLiveData for views to observe. Every load method passes a new
 * LoadingCallBack, so each request gets the loading dialog and the shared error and login
 * handling. On success, result.data is round-tripped through Gson into the bean for that LiveData.
 * For the seven achievement loads, an error or an unsuccessful response sets the matching LiveData
 * to null instead.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.statistics.StatisticsBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementDepartmentBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementPersonalMonthBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementPersonalQuarterBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementPersonalYearBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamMonthBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamQuarterBean
import com.pelbetro.iworks.bean.statistics.achievement.AchievementTeamYearBean
import com.pelbetro.iworks.mvvm.api.PerformanceRequest
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack

/**
 * BaseViewModel reflects on the type argument PerformanceRequest to build model lazily on first
 * use, so it must be a concrete class with a no-argument constructor.
 */
class StatisticsViewModel : BaseViewModel<PerformanceRequest>() {

    /**
     * Only loadStatistics writes this, and only on success. Because its callback overrides nothing
     * but onSuccess, a failed request leaves the previous value in place and observers get no
     * update.
     */
    val statisticsLiveData = MutableLiveData<StatisticsBean>()

    fun loadStatistics(context: Context, buId: Int?, deptId: Int?) {
        model.queryCompanyManager(buId, deptId, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // result.data is serialised to JSON and parsed again with the type token, which
                // turns whatever object the response holds into a StatisticsBean. A null data
                // becomes the JSON text null, which Gson parses back to null, so observers can
                // receive null here too. Setting value is only allowed on the main thread, so this
                // relies on the callback being delivered there.
                statisticsLiveData.value =
                        Gson().fromJson(Gson().toJson(result.data), StatisticsTypeToken().type)
            }
        })
    }

    /**
     * Subclassing TypeToken records StatisticsBean in the generic supertype, and type returns it
     * for Gson.fromJson.
     */
    private class StatisticsTypeToken : TypeToken<StatisticsBean>()

    /**
     * There is one LiveData per achievement view, and each is written only by its matching load
     * method below. It gets a decoded bean on success and null on an error or an unsuccessful
     * response.
     */
    val personalMonthLiveData = MutableLiveData<AchievementPersonalMonthBean>()
    val personalQuarterLiveData = MutableLiveData<AchievementPersonalQuarterBean>()
    val personalYearLiveData = MutableLiveData<AchievementPersonalYearBean>()
    val teamMonthLiveData = MutableLiveData<AchievementTeamMonthBean>()
    val teamQuarterLiveData = MutableLiveData<AchievementTeamQuarterBean>()
    val teamYearLiveData = MutableLiveData<AchievementTeamYearBean>()
    val departmentLiveData = MutableLiveData<AchievementDepartmentBean>()

    /**
     * Team month figures come from queryDepartmentPerformanceSummary. All three ids and the month
     * value are forwarded unchanged, nulls included.
     */
    fun loadTeamMonthAchievement(
        context: Context,
        busId: Int?,
        deptId: Int?,
        staffId: Int?,
        month: Long?
    ) {
        model.queryDepartmentPerformanceSummary(
            busId,
            deptId,
            staffId,
            month,
            object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    teamMonthLiveData.value =
                            Gson().fromJson(Gson().toJson(result.data), AchievementTeamMonthTypeToken().type)
                }

                // super first shows the toast or performs the 403/423 login redirect. Then the
                // LiveData is cleared, so a view showing earlier figures does not keep them after
                // a failed request.
                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    teamMonthLiveData.value = null
                }

                // handleResult reaches this when result.success is false. super toasts the server
                // message, and null tells observers there is no data.
                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    teamMonthLiveData.value = null
                }
            })
    }

    /**
     * Team quarter figures use queryDepartmentPerformance, with the same null-on-failure handling
     * as the month variant.
     */
    fun loadTeamQuarterAchievement(
        context: Context,
        busId: Int?,
        deptId: Int?,
        staffId: Int?,
        quarter: Long?
    ) {
        model.queryDepartmentPerformance(
            busId,
            deptId,
            staffId,
            quarter,
            object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    teamQuarterLiveData.value =
                            Gson().fromJson(Gson().toJson(result.data), AchievementTeamQuarterTypeToken().type)
                }

                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    teamQuarterLiveData.value = null
                }

                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    teamQuarterLiveData.value = null
                }
            })
    }

    /**
     * Team year figures use queryPerformanceByDepartment, following the same pattern.
     */
    fun loadTeamYearAchievement(
        context: Context,
        busId: Int?,
        deptId: Int?,
        staffId: Int?,
        year: Long?
    ) {
        model.queryPerformanceByDepartment(
            busId,
            deptId,
            staffId,
            year,
            object : LoadingCallBack(context) {
                override fun onSuccess(result: HttpBean) {
                    teamYearLiveData.value =
                            Gson().fromJson(Gson().toJson(result.data), AchievementTeamYearTypeToken().type)
                }

                override fun onError(msg: String, code: Int) {
                    super.onError(msg, code)
                    teamYearLiveData.value = null
                }

                override fun showMessage(result: HttpBean) {
                    super.showMessage(result)
                    teamYearLiveData.value = null
                }
            })
    }

    /**
     * The personal loads take no staffId. Month figures use queryPerformanceSummary.
     */
    fun loadPersonalMonthAchievement(context: Context, busId: Int?, deptId: Int?, month: Long?) {
        model.queryPerformanceSummary(busId, deptId, month, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                personalMonthLiveData.value =
                        Gson().fromJson(Gson().toJson(result.data), AchievementPersonalMonthTypeToken().type)
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                personalMonthLiveData.value = null
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                personalMonthLiveData.value = null
            }
        })


    }

    /**
     * Quarter figures use queryStaffPerformance, again clearing the LiveData on failure.
     */
    fun loadPersonalQuarterAchievement(context: Context, busId: Int?, deptId: Int?, quarter: Long?) {
        model.queryStaffPerformance(busId, deptId, quarter, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                personalQuarterLiveData.value =
                        Gson().fromJson(Gson().toJson(result.data), AchievementPersonalQuarterTypeToken().type)
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                personalQuarterLiveData.value = null
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                personalQuarterLiveData.value = null
            }
        })
    }

    /**
     * Year figures use queryPerformance, again clearing the LiveData on failure.
     */
    fun loadPersonalYearAchievement(context: Context, busId: Int?, deptId: Int?, year: Long?) {
        model.queryPerformance(busId, deptId, year, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                personalYearLiveData.value =
                        Gson().fromJson(Gson().toJson(result.data), AchievementPersonalYearTypeToken().type)
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                personalYearLiveData.value = null
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                personalYearLiveData.value = null
            }
        })

    }

    /**
     * Department figures come from queryStaffBusiness and take only the two ids, with no period
     * argument.
     */
    fun loadDepartmentAchievement(context: Context, busId: Int?, deptId: Int?) {
        model.queryStaffBusiness(busId, deptId,object : LoadingCallBack(context){
            override fun onSuccess(result: HttpBean) {
                departmentLiveData.value =
                        Gson().fromJson(Gson().toJson(result.data), AchievementDepartmentTypeToken().type)
            }

            override fun onError(msg: String, code: Int) {
                super.onError(msg, code)
                departmentLiveData.value = null
            }

            override fun showMessage(result: HttpBean) {
                super.showMessage(result)
                departmentLiveData.value = null
            }
        })

    }

    /**
     * These are the type tokens for the achievement beans, one per LiveData. A new instance is
     * created for every successful response.
     */
    private class AchievementTeamMonthTypeToken : TypeToken<AchievementTeamMonthBean>()

    private class AchievementTeamQuarterTypeToken : TypeToken<AchievementTeamQuarterBean>()

    private class AchievementTeamYearTypeToken : TypeToken<AchievementTeamYearBean>()

    private class AchievementPersonalMonthTypeToken : TypeToken<AchievementPersonalMonthBean>()

    private class AchievementPersonalQuarterTypeToken : TypeToken<AchievementPersonalQuarterBean>()

    private class AchievementPersonalYearTypeToken : TypeToken<AchievementPersonalYearBean>()

    private class AchievementDepartmentTypeToken : TypeToken<AchievementDepartmentBean>()
}
