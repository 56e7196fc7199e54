/*
 * Drives a profile page that shows the current user's avatar, name, company, status and device,
 * and opens other screens from its rows. User and status data come from LiveData held by
 * AppManager and observed in initView with the fragment as lifecycle owner. Each user-info change
 * re-renders the header and asks UserViewModel to reload app info and, when there is a business
 * id, operation-center authority, whose result then shows or hides the business card row. The
 * status screen is started for a result, and an OK result reloads app info.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.os.Build
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.NoDataActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.business_card.BusinessCardActivity
import com.pelbetro.iworks.mvvm.view.activity.me.JoinOrCreateCompanyActivity
import com.pelbetro.iworks.mvvm.view.activity.me.LaboratoryActivity
import com.pelbetro.iworks.mvvm.view.activity.me.LoginDeviceActivity
import com.pelbetro.iworks.mvvm.view.activity.me.PersonalActivity
import com.pelbetro.iworks.mvvm.view.activity.me.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.me.StatusActivity
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.fragment_home_me.*

/**
 * 我的
 */
class MeFragment : BaseFragment() {


    // Created lazily on first use and scoped to this fragment; NewInstanceFactory builds
    // UserViewModel through its no-argument constructor.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            UserViewModel::class.java
        )
    }

    // Request codes passed to the launched activities; onActivityResult acts only on
    // statusRequestCode.
    private var personalRequestCode: Int = 0
    private val statusRequestCode: Int = 1


    companion object {

        fun newInstance(): MeFragment {
            val fragment = MeFragment()
            return fragment
        }

    }

    override fun initView() {

        // The emitted value is ignored because refreshUserInfo reads the LiveData's current value
        // itself.
        AppManager.getInstance().userInfoLiveData.observe(this, Observer {
            refreshUserInfo()
        })

        AppManager.getInstance().userStatusLiveData.observe(this, Observer {
            it?.let {
                // A null or empty icon hides the image; otherwise the icon goes to OssManager for
                // a presigned URL, which is wrapped in CacheKeyUrl before Glide loads it.
                if (it.icon.isNullOrEmpty()) {
                    mIvStatus.visibility = View.GONE
                } else {
                    mIvStatus.visibility = View.VISIBLE
                    Glide.with(mContext).load(
                        CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it.icon!!))
                    )
                        .into(mIvStatus)
                }

                mTvStatus.text = it.status

            }
        })

        // The card row is visible only when hasOperationAuthority is exactly true; null counts as
        // not authorized.
        mViewModel.operationCenterAuth.observe(this, Observer {
            it?.let {
                mLayoutCard.visibility =
                    if (it.hasOperationAuthority == true) View.VISIBLE else View.GONE
            }
        })

        // The cast assumes the host is HomeActivity; any other host throws ClassCastException on
        // this click.
        mLayoutBack.setOnClickListener {
            (mActivity as HomeActivity).hideMenu()
        }

        mLayoutPersonal.setOnClickListener {
            PersonalActivity.start(mActivity, this, personalRequestCode)
        }

        mLayoutStatus.setOnClickListener {
            StatusActivity.start(mActivity, this, statusRequestCode)
        }

        mLayoutCard.setOnClickListener {
            BusinessCardActivity.start(mActivity)
        }

        //邀请点击，暂无响应
        mLayoutInvitation.setOnClickListener { }

        mLayoutIngroup.setOnClickListener {
            JoinOrCreateCompanyActivity.start(mActivity)
        }

        //档案点击，暂无响应
        mLayoutArchives.setOnClickListener { }

        mLayoutFavorites.setOnClickListener {
            NoDataActivity.start(mActivity, "我的收藏")
        }

        mLayoutLaboratory.setOnClickListener {
            LaboratoryActivity.start(mActivity)
        }

        mLayoutDevice.setOnClickListener {
            LoginDeviceActivity.start(mActivity)
        }

        mLayoutSetting.setOnClickListener {
            SettingActivity.start(mActivity)
        }

        mLayoutHelp.setOnClickListener {
            X5WebActivity.start(
                mActivity,
                "帮助中心",
                ConfigManager.obtain().getSupportUrl(),
                true
            )
        }
    }

    override fun initData() {
        // Shows the phone itself, e.g. brand "Google" and model "Pixel 7" give "Google Pixel 7".
        mTvDevice.text =
            Build.BRAND + " " + Build.MODEL
    }

    // Does nothing while no user info is set; otherwise fills the header and triggers the
    // ViewModel loads that feed the observers above.
    private fun refreshUserInfo() {

        AppManager.getInstance().userInfoLiveData.value?.let {
            mLayoutAvatar.setAvatar(it.avatar, it.nickName)
            mTvName.text = it.nickName
            mTvCompany.text =
                if (it.businessName.isNullOrEmpty()) "个人账号" else it.businessName
            mViewModel.loadAppInfo(mContext, it.userId, it.businessId)
            // A business id of null or 0 means no company, so the card row is hidden directly and
            // no authority request is made; otherwise the operationCenterAuth observer decides
            // visibility. Note the authority call passes id while loadAppInfo passes userId.
            if (it.businessId != null && it.businessId != 0) {
                mViewModel.loadOperationCenterAuth(mContext, it.id, it.businessId)
            } else {
                mLayoutCard.visibility = View.GONE
            }
        }
    }

    // Returns the page to its top and applies the same white background that onResume sets.
    fun resetScrollPosition() {
        mLayoutContainer
            .setBackgroundColor(DimensionUtils.getColor(mContext, R.color.white))
        mSvScroll.scrollTo(0, 0)
    }

    override fun onResume() {
        super.onResume()

        mLayoutContainer
            .setBackgroundColor(DimensionUtils.getColor(mContext, R.color.white))

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK from the status screen reloads app info; results for personalRequestCode
        // or cancelled results are ignored.
        if (requestCode == statusRequestCode && resultCode == Activity.RESULT_OK) {
            AppManager.getInstance().userInfoLiveData.value?.let {
                mViewModel.loadAppInfo(mContext, it.userId, it.businessId)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_me
    }


    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
