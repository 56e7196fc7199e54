/*
 * Loads and updates operation-center content and staff data through a StaffRequest model, and
 * exposes each outcome as LiveData. The query methods convert result.data into a typed bean using
 * a Gson JSON round trip and a TypeToken subclass, while the two update methods and requestToggle
 * publish a Boolean instead. The callback base class differs from method to method, and only the
 * SwipeRefreshCallBack ones take a refresh layout.
 */
package com.pelbetro.iworks.mvvm.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbetro.iworks.bean.HttpBean
import com.pelbetro.iworks.bean.ListBean
import com.pelbetro.iworks.bean.business_card.BusinessCardBean
import com.pelbetro.iworks.bean.operation_center.ArticleBean
import com.pelbetro.iworks.bean.operation_center.ArticleDetailBean
import com.pelbetro.iworks.bean.operation_center.PosterBean
import com.pelbetro.iworks.bean.operation_center.ShareSettingBean
import com.pelbetro.iworks.bean.operation_center.ShortVideoBean
import com.pelbetro.iworks.mvvm.api.StaffRequest
import com.pelbetro.iworks.mvvm.viewmodel.base.BaseViewModel
import com.pelbetro.iworks.mvvm.viewmodel.base.DefaultCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.LoadingCallBack
import com.pelbetro.iworks.mvvm.viewmodel.base.SwipeRefreshCallBack
import com.pelbetro.iworks.widget.SwipeRefreshLayout

class OperationCenterViewModel : BaseViewModel<StaffRequest>() {

    var poster = MutableLiveData<PosterBean>()

    var shortVideo = MutableLiveData<ShortVideoBean>()

    var articleList = MutableLiveData<ListBean<ArticleBean>>()

    var articleDetail = MutableLiveData<ArticleDetailBean>()

    var businessCard = MutableLiveData<BusinessCardBean>()

    var shareSetting = MutableLiveData<ShareSettingBean>()

    /**
     * submitResult, publishResult and toggleResult are assigned only inside onSuccess, so
     * observers see a new value only when that callback runs.
     */
    var submitResult = MutableLiveData<Boolean>()

    var publishResult = MutableLiveData<Boolean>()

    var toggleResult = MutableLiveData<Boolean>()

    /**
     * layout is nullable here and goes straight to SwipeRefreshCallBack, so callers may load
     * without a refresh layout, while loadArticleList requires one.
     */
    fun loadPoster(context: Context, layout: SwipeRefreshLayout?, id: Int?, contentId: Int?, size: Int) {
        model.queryAuthorPage(id, contentId, size, object : SwipeRefreshCallBack(context, layout) {
            override fun onSuccess(result: HttpBean) {
                poster.value = Gson().fromJson(Gson().toJson(result.data), PosterToken().type)
            }
        })
    }

    /**
     * page is a String here and is forwarded unchanged together with size.
     */
    fun loadShortVideo(context: Context, layout: SwipeRefreshLayout?, id: Int?, contentId: Int?, page: String?, size: Int) {
        model.queryAuthorSorted(id, contentId, page, size, object : SwipeRefreshCallBack(context, layout) {
            override fun onSuccess(result: HttpBean) {
                shortVideo.value = Gson().fromJson(Gson().toJson(result.data), ShortVideoToken().type)
            }
        })
    }

    /**
     * Every call issues its own request, and whichever onSuccess runs last decides the value of
     * articleList.
     */
    fun loadArticleList(context: Context, refreshLayout: SwipeRefreshLayout, id: Int?, contentId: Int?, page: String?, size: Int) {
        model.queryBusinessAuthorSorted(id, contentId, page, size, object : SwipeRefreshCallBack(context, refreshLayout) {
            override fun onSuccess(result: HttpBean) {
                articleList.value = Gson().fromJson(Gson().toJson(result.data), ArticleListToken().type)
            }
        })
    }

    fun loadBusinessCard(context: Context, id: Int?) {
        model.queryStaffStatus(id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                businessCard.value = Gson().fromJson(Gson().toJson(result.data), BusinessCardToken().type)
            }
        })
    }

    fun loadShareSetting(context: Context, id: Int?) {
        model.queryStaffList(id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                shareSetting.value = Gson().fromJson(Gson().toJson(result.data), ShareSettingToken().type)
            }
        })
    }

    fun loadArticleDetail(context: Context, contentId: Int?, id: Int?) {
        model.queryByAuthor(contentId, id, object : LoadingCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                articleDetail.value = Gson().fromJson(Gson().toJson(result.data), ArticleDetailToken().type)
            }
        })
    }

    /**
     * The ten String arguments after contentId are forwarded to updateStaffProfile in this same
     * order, so their order here must match that model method's parameter list.
     */
    fun publishArticle(context: Context, contentId: Int?, pageName: String?, pageIndex: String?,
                       sort: String?, download: String?, title: String?, summary: String?, remark: String?,
                       label: String?, note: String?, extra: String?) {
        model.updateStaffProfile(contentId, pageName, pageIndex, sort, download, title, summary, remark, label,
                note, extra,
                object : LoadingCallBack(context) {
                    override fun onSuccess(result: HttpBean) {
                        // result.success is published in place of result.data, so observers get
                        // only true or false.
                        publishResult.value = result.success
                    }
                })
    }

    /**
     * region, area and nation are non-null Ints while the other fields may be null, and all of
     * them go to updateStaffContact in declaration order.
     */
    fun submitArticle(context: Context, contentId: Int?, leader: String?, developing: String?,
                      developed: String?, region: Int, area: Int, nation: Int) {
        model.updateStaffContact(contentId, leader, developing, developed, region, area, nation,
                object : LoadingCallBack(context) {
                    override fun onSuccess(result: HttpBean) {
                        submitResult.value = result.success
                    }
                })
    }

    fun requestToggle(context: Context, empty: Int?) {
        model.queryStaffDetail(empty, object : DefaultCallBack(context) {
            override fun onSuccess(result: HttpBean) {
                // result.data is parsed as a Boolean through BooleanToken, unlike the update
                // methods, which read result.success.
                toggleResult.value = Gson().fromJson(Gson().toJson(result.data), BooleanToken().type)
            }

        })
    }

    class PosterToken : TypeToken<PosterBean>()

    class ShortVideoToken : TypeToken<ShortVideoBean>()

    /**
     * Tokens for generic types such as ListBean<ArticleBean> keep the element type at runtime
     * through the subclass's type argument, and the plain tokens follow the same pattern.
     */
    class ArticleListToken : TypeToken<ListBean<ArticleBean>>()

    class ArticleDetailToken : TypeToken<ArticleDetailBean>()

    class BusinessCardToken : TypeToken<BusinessCardBean>()

    class ShareSettingToken : TypeToken<ShareSettingBean>()

    class BooleanToken : TypeToken<Boolean>()

}
