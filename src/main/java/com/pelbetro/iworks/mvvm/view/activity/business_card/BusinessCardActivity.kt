/*
 * Shows the current user's business card. `initData` asks
 * `OperationCenterViewModel.loadBusinessCard` for the card, using the user id from `AppManager`'s
 * `userInfoLiveData`. The `businessCard` observer in `initView` then fills the views and hides
 * each optional row whose data is empty. The QR code, company and edit handlers each pass a copy
 * of the current card to another screen. Edit uses request code 0, and when it returns `RESULT_OK`
 * the card is reloaded and this activity reports `RESULT_OK` to a caller that used
 * `startForResult`.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import kotlinx.android.synthetic.main.activity_business_card.*
import kotlin.math.min

class BusinessCardActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, BusinessCardActivity::class.java))
        }

        fun startForResult(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, BusinessCardActivity::class.java), requestCode)
        }
    }

    private val mViewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_business_card

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    override fun initView() {
        // A null card is ignored, so the views keep whatever they showed before.
        mViewModel.businessCard.observe(this, Observer { bean ->
            if (bean != null) {
                mTvName.text = bean.name
                val position = bean.position
                val businessShortName = bean.businessShortName
                // Joins whichever parts exist. For example, position "A" with an empty short name
                // gives "A". Position "A" with short name "B" gives "A  |  B". Both empty gives an
                // empty line.
                val s = when {
                    position.isNullOrEmpty() && businessShortName.isNullOrEmpty() -> ""
                    position.isNullOrEmpty() -> businessShortName
                    businessShortName.isNullOrEmpty() -> position
                    else -> position + "  |  " + businessShortName
                }
                mTvContent.text = s
                Glide.with(mContext)
                        .load(bean.headUrlLink)
                        .into(mIvAvatar)
                if (bean.phone.isNullOrEmpty()) {
                    mTvPhone.visibility = View.GONE
                } else {
                    mTvPhone.visibility = View.VISIBLE
                    mTvPhone.text = bean.phone
                }
                if (bean.email.isNullOrEmpty()) {
                    mTvEmail.visibility = View.GONE
                } else {
                    mTvEmail.visibility = View.VISIBLE
                    mTvEmail.text = bean.email
                }
                if (bean.address.isNullOrEmpty()) {
                    mTvAddress.visibility = View.GONE
                } else {
                    mTvAddress.visibility = View.VISIBLE
                    mTvAddress.text = bean.address
                }
                // The card body is made visible here, only after a non-null card arrives.
                mLayoutCard.visibility = View.VISIBLE

                // Only the section's visibility depends on `appletsCodeImg`; the code image is
                // opened through `onCodeClick`.
                if (bean.appletsCodeImg.isNullOrEmpty()) {
                    mLayoutQrcode.visibility = View.GONE
                } else {
                    mLayoutQrcode.visibility = View.VISIBLE
                }

                // A null `lookCount` counts as 0, which hides the whole visitor row.
                if ((bean.lookCount ?: 0) > 0) {
                    mLayoutVisit.visibility = View.VISIBLE
                    listOf(mIvVisitAvatar1, mIvVisitAvatar2, mIvVisitAvatar3, mIvVisitAvatar4, mIvVisitAvatar5).let { arr ->
                        for (index in 0 until min(bean.lookHeadList.size, arr.size)) {
                            val iv = arr[index]
                            iv.visibility = View.VISIBLE
                            Glide.with(mContext)
                                    .load(bean.lookHeadList[index])
                                    .into(iv)
                        }
                    }
                    // The "more" marker appears only when the count is above the five slots. For
                    // example, 7 visits shows five avatars plus the marker.
                    mTvVisitCountMore.visibility = if ((bean.lookCount ?: 0) > 5) View.VISIBLE else View.GONE
                    // Shows the full count, not the number of avatars drawn. For example, 7 gives
                    // "7人访问过".
                    mTvVisitCount.text = "${bean.lookCount ?: 0}人访问过"
                } else {
                    mLayoutVisit.visibility = View.GONE
                }

                if (bean.introduce.isNullOrEmpty()) {
                    mLayoutProfile.visibility = View.GONE
                } else {
                    mLayoutProfile.visibility = View.VISIBLE
                    mTvProfile.text = bean.introduce
                }

                if (bean.fullBusinessName.isNullOrEmpty()) {
                    mLayoutCompany.visibility = View.GONE
                } else {
                    mLayoutCompany.visibility = View.VISIBLE
                    mLayoutCompanyAvatar.setAvatar(bean.businessLogoUrlLink, null, bean.fullBusinessName)
                    mTvCompanyName.text = bean.fullBusinessName
                    // The verified badge shows only when `examineStatus` is exactly 1.
                    mTvCompanyAuth.visibility = if (bean.examineStatus == 1) View.VISIBLE else View.GONE
                }
            }
        })
    }

    override fun initData() {
        // With no user info loaded, no request is made and the screen stays unfilled.
        AppManager.getInstance().userInfoLiveData.value?.let { bean ->
            mViewModel.loadBusinessCard(mContext, bean.id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one `onEditClick` passes to `EditActivity.start`.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            AppManager.getInstance().userInfoLiveData.value?.let { bean ->
                setResult(Activity.RESULT_OK)
                mViewModel.loadBusinessCard(mContext, bean.id)
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCodeClick(v: View) {
        // Does nothing until a card has loaded, and passes a copy rather than the object held in
        // the `LiveData`.
        mViewModel.businessCard.value?.let { bean ->
            QrCodeActivity.launch(mActivity, bean.copy())
        }
    }

    fun onCompanyClick(v: View) {
        mViewModel.businessCard.value?.let { bean ->
            CompanyInfoActivity.launch(mActivity, bean.copy())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onEditClick(v: View) {
        // Launches the editor with request code 0, which `onActivityResult` checks before
        // reloading the card.
        mViewModel.businessCard.value?.let { bean ->
            EditActivity.start(mActivity, bean.copy(), 0)
        }
    }

}
