/*
 * Shows the signed-in user's avatar, name and status message, plus a four-column grid of
 * selectable statuses loaded through UserViewModel. User data comes from AppManager's shared
 * LiveData, and the view model's statusList is copied into mStatusList, which the adapter renders.
 * Observers registered in initView update the views whenever those values change. After a
 * successful authenticate or a RESULT_OK child result, the activity sets RESULT_OK for its caller
 * and reloads both app info and the list.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DividerItemDecoration.DividerRectProvider
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.StatusBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.StatusAdapter
import com.pelbetro.iworks.mvvm.view.fragment.home.MeFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_me_status.*

class StatusActivity : BaseActivity() {
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }

    // The adapter holds this same list object, and the statusList observer changes it in place, so
    // it must not be reassigned.
    private val mStatusList = mutableListOf<StatusBean>()
    private val mAdapter by lazy { StatusAdapter(mContext, mStatusList) }

    private fun bindUserInfo() {
        AppManager.getInstance().userInfoLiveData.value?.run {
            mLayoutAvatar.setAvatar(avatar, nickName)
            mTvName.text = nickName

            // With no cached status, loadAppInfo is called and the userStatusLiveData observer
            // fills the views later. Otherwise the cached values are shown at once, and a null
            // autoOrg counts as 0, so the switch is off.
            if (null == AppManager.getInstance().userStatusLiveData.value) {
                mViewModel.loadAppInfo(mContext, userId, businessId)
            } else {
                mTvContent.text = AppManager.getInstance().userStatusLiveData.value?.message
                mVSwitch.state = (AppManager.getInstance().userStatusLiveData.value?.autoOrg ?: 0) != 0
            }

            // The status list is reloaded whether or not a cached status exists.
            mViewModel.loadApplications(mContext, userId, businessId)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_me_status

    override fun initView() {
        AppManager.getInstance().userStatusLiveData.observe(this, Observer { userStatusBean ->
            if (null != userStatusBean) {
                mTvContent.text = userStatusBean.message
                mVSwitch.state = (userStatusBean.autoOrg ?: 0) != 0
            }
        })
        mViewModel.statusList.observe(this, Observer { statusList ->
            if (null != statusList) {
                mStatusList.run {
                    clear()
                    addAll(statusList)
                    // Trailing "none" entry, selected when no status is current
                    mStatusList.filter { it.currentStatus == "1" }.isEmpty().let {
                        add(StatusBean(null, "无", null, null, if (it) "1" else "0"))
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        })
        // A false or null result is ignored, so nothing reloads after a failed authenticate.
        mViewModel.authResult.observe(this, Observer {
            if (it == true) {
                setResult(Activity.RESULT_OK)
                AppManager.getInstance().userInfoLiveData.value?.run {
                    mViewModel.loadAppInfo(mContext, userId, businessId)
                    mViewModel.loadApplications(mContext, userId, businessId)
                }
            }
        })
    }

    override fun initData() {
        bindUserInfo()
        // With four columns, positions 0 to 3 form the first row and get no top gap. Position 5
        // gets a 20dp top offset.
        mLvStatus.initGridLayoutManager(4, null, DividerItemDecoration(object : DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val topBottom = dp2px(this@StatusActivity, 20.0F)
                return Rect(0, if (position < 4) 0 else topBottom, 0, 0)
            }
        })).setNestedScrollingDisabled().adapter = mAdapter
    }

    fun clearStatus() {
        AppManager.getInstance().userInfoLiveData.value?.run {
            // Calls authenticate with empty strings and 0. Any success comes back through the
            // authResult observer, which reloads the data.
            mViewModel.authenticate(mContext, userId, businessId, "", "", 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK is handled, and the result is passed on so this
        // activity's caller also sees RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(resultCode)
                AppManager.getInstance().userInfoLiveData.value?.run {
                    mViewModel.loadAppInfo(mContext, userId, businessId)
                    mViewModel.loadApplications(mContext, userId, businessId)
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object {
        fun start(activity: AppCompatActivity, fragment: MeFragment, requestCode: Int) {
            // startActivityFromFragment sends the result to the given fragment under the given
            // request code.
            Intent(activity, StatusActivity::class.java).run { activity.startActivityFromFragment(fragment, this, requestCode) }
        }
    }
}
