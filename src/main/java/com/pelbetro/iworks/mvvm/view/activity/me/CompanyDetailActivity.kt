/*
 * Shows one business's detail and lets the user switch to it as their current identity. initData
 * sets up the list and loads the detail by the extra id. The businessDetail observer then fills
 * the avatar, name, authentication badge and a four-row list. onChangeClick shows the loading
 * dialog and calls updateUserInfo with the business id. The saveResult observer dismisses that
 * dialog and, on a non-null result, restarts the home screen for the changed user.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import com.pelbetro.iworks.d.ToastHelper
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.CompanyDetailAdapter
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_me_company_detail.*

/**
 * 企业详情
 */
class CompanyDetailActivity : BaseActivity() {

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java) }
    // Read from the same extra key that start uses for extraId. It defaults to 0 when absent.
    private val mExtraId by lazy { intent.getIntExtra("", 0) }
    private val mBusinessId by lazy { intent.getIntExtra("businessId", 0) }

    override fun getLayoutId() = R.layout.activity_me_company_detail

    override fun initView() {
        mViewModel.saveResult.observe(this, Observer {
            // The dialog is dismissed before the null check, so a null result still closes the
            // dialog opened by onChangeClick.
            loadingDialog.dismiss()
            if (it != null) {
                HomeActivity.startWithChangeUser(mActivity!!)
                ToastHelper.showToast(this, "")
            }
        })
        mViewModel.businessDetail.observe(this, Observer {
            if (it != null) {
                mLayoutAvatar.setAvatar(it.avatar, "", it.businessName)
                mTvName.text = it.businessName
                // Only status 2 gets the orange badge. Every other value, including unknown ones,
                // gets the red badge.
                if (it.examineStatus == 2) {
                    mLayoutAuth.setBackgroundResource(R.drawable.bg_orange_auth)
                    mIvAuth.setImageResource(R.drawable.ic_authentication)
                    mTvAuth.text = ""
                    mTvAuth.setTextColor(parseColor(this, "#FF9500"))
                } else {
                    mLayoutAuth.setBackgroundResource(R.drawable.bg_red_auth)
                    mIvAuth.setImageResource(R.drawable.ic_authentication_red)
                    mTvAuth.text = ""
                    mTvAuth.setTextColor(parseColor(this, "#FF3B30"))
                }
                // The rows are nickname, work code, department and hire date in that order. A null
                // field becomes an empty string. A null or 0 hire date shows blank, while any
                // other value is formatted as year/month/day.
                mLvDetail.adapter = CompanyDetailAdapter(mContext, mutableListOf(it.nickName
                        ?: "", it.workCode ?: "", it.department
                        ?: "", if (it.hireDate == null || it.hireDate == 0L) "" else DateUtils.format(it.hireDate!!, "yyyy/MM/dd")))
            }
        })
    }

    override fun initData() {
        // The layout manager is set before loading, so the adapter assigned by the observer can
        // lay out immediately.
        mLvDetail.initLinearLayoutManager().setNestedScrollingDisabled()
        mViewModel.loadBusinessDetail(mContext, mExtraId)
    }

    fun onChangeClick(view: View) {
        // Paired with the dismiss in the saveResult observer.
        loadingDialog.show()
        mViewModel.updateUserInfo(mContext, mBusinessId)
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object {

        /**
         * Both ids are nullable. A missing value is read back as 0 through the getIntExtra
         * defaults.
         */
        fun start(activity: AppCompatActivity, extraId: Int?, businessId: Int?) {
            activity.startActivity(
                    Intent(activity, CompanyDetailActivity::class.java)
                            .putExtra("", extraId)
                            .putExtra("businessId", businessId)
            )
        }
    }
}
