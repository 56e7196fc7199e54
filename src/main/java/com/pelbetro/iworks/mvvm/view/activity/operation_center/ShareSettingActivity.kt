/*
 * Lets the user choose which contact details (business card, WeChat number, phone) are shared,
 * loading the current settings through OperationCenterViewModel and sending the chosen switch
 * states back on save. initData asks for the logged-in user's settings, and the shareSetting
 * observer fills in the switches and texts. The WeChat and phone switches are unlocked only once
 * there is data behind them. Results from BusinessCardActivity (request 0) and WxSettingActivity
 * (request 1) update the cached shareSetting object in place, while the phone dialog writes only
 * to mTvMobile. onSaveClick combines these sources, and a true submitResult returns RESULT_OK and
 * closes the screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.business_card.BusinessCardActivity
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.SlideSwitch
import kotlinx.android.synthetic.main.activity_operation_center_share_setting.*

class ShareSettingActivity : BaseActivity() {

    // Created lazily with NewInstanceFactory, so OperationCenterViewModel is built through its
    // no-argument constructor and kept in this activity's ViewModelStore.
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }
    // Held as a field so onDestroy can dismiss a dialog that is still showing.
    private var mobileDialog: EditTextDialog? = null

    companion object Launcher {

        /**
         * The caller receives RESULT_OK only after a successful save.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ShareSettingActivity::class.java), requestCode)
        }
    }

    class WxSlideListener: SlideSwitch.SlideListener {

        override fun onSlideOpen() {

        }

        override fun onSlideClose() {

        }
    }

    class MobileSlideListener: SlideSwitch.SlideListener {

        override fun onSlideOpen() {

        }

        override fun onSlideClose() {

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_operation_center_share_setting
    }

    // Each status maps 1 to on and any other value to off. The WeChat switch becomes slideable
    // only when both the number and the card URL are non-empty, so a number with a null URL leaves
    // it locked.
    override fun initView() {
        viewModel.shareSetting.observe(this, Observer {
            if (it != null) {
                mSwitchCard.setState(it.cardStatus == 1)
                mSwitchWx.setState(it.wechatNumberStatus == 1)
                mSwitchMobile.setState(it.phoneStatus == 1)
                mTvWxNumber.text = it.wechatNumber
                mSwitchWx.setSlideable(!it.wechatNumber.isNullOrEmpty() && !it.wechatBusinessCardUrl.isNullOrEmpty())
                mTvMobile.text = it.phone
                mSwitchMobile.setSlideable(!it.phone.isNullOrEmpty())
            }
        })
        // Only true closes the screen; false or null leaves it open for another try.
        viewModel.submitResult.observe(this, Observer {
            if (it == true) {
                ToastHelper.showToast(this, "保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mSwitchCard.setSlideListener(object : SlideSwitch.SlideListener {

            override fun onSlideOpen() {

            }

            // Turning the card switch off while cardDataStatus is 1 shows a prompt. Its button
            // opens BusinessCardActivity with request code 0, which onActivityResult handles.
            override fun onSlideClose() {
                if (viewModel.shareSetting.value?.cardDataStatus == 1) {
                    val dialog = TextViewDialog(mContext)
                    dialog
                            .configure("您尚未设置名片信息", contentVisibility = View.GONE,
                            right = "去设置", rightTextColor = getColor(mContext, R.color.white),
                            rightBackgroundRes = R.drawable.btn_blue_selector, leftVisibility = View.GONE,
                            rightListener = View.OnClickListener {
                                dialog.dismiss()
                                BusinessCardActivity.startForResult(mActivity, 0)
                            })
                            .show()
                }
            }
        })
        // While the switch is locked, a click only shows a hint.
        mSwitchWx.setOnClickListener {
            if (!mSwitchWx.getSlideable()) {
                ToastHelper.showToast(this, "请添加二维码")
            }
        }
        mSwitchWx.setSlideListener(WxSlideListener())
        mSwitchMobile.setSlideListener(MobileSlideListener())
    }

    override fun initData() {
        // Both switches start locked, so they cannot be toggled until the observer confirms there
        // is data to share.
        mSwitchWx.setSlideable(false)
        mSwitchMobile.setSlideable(false)
        // With no logged-in user nothing is loaded, and both switches stay locked.
        AppManager.getInstance().userInfoLiveData.value?.let {
            viewModel.loadShareSetting(mContext, it.id)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    // Setting this to 0 stops the card prompt from appearing again. Because the
                    // LiveData value is changed in place rather than set anew, the observer does
                    // not run.
                    viewModel.shareSetting.value?.cardDataStatus = 0
                }
                // The WeChat result comes in the extras "number", "key" and "url". The switch is
                // unlocked only when both the number and the URL are non-empty, and it is never
                // locked again here.
                1 -> {
                    val number = data?.getStringExtra("number")
                    val businessCard = data?.getStringExtra("key")
                    val businessCardUrl = data?.getStringExtra("url")
                    viewModel.shareSetting.value?.wechatNumber = number
                    viewModel.shareSetting.value?.wechatBusinessCard = businessCard
                    viewModel.shareSetting.value?.wechatBusinessCardUrl = businessCardUrl
                    mTvWxNumber.text = number
                    if (!number.isNullOrEmpty() && !businessCardUrl.isNullOrEmpty()) {
                        mSwitchWx.setSlideable(true)
                    }
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mobileDialog?.dismiss()
        viewModel.clear()
    }

    // A new dialog is built on each click, replacing the stored reference. Empty input keeps the
    // dialog open. The new phone number goes only to the text view and is sent on save.
    fun onMobileClick(v: View) {
        mobileDialog = EditTextDialog(mContext)
        mobileDialog?.setData("手机号", mTvMobile.getTextContent(),"请输入手机号",
                rightTextColor = R.color.color_blue, leftListener = View.OnClickListener {
            mobileDialog?.dismiss()
        }, rightListener = View.OnClickListener {
            val content = mobileDialog?.getContent()
            if (content.isNullOrEmpty()) {
                ToastHelper.showToast(this, "请输入手机号")
                return@OnClickListener
            }
            mobileDialog?.dismiss()
            mTvMobile.text = mobileDialog?.getContent()
            mSwitchMobile.setSlideable(true)
        })?.show()
    }

    // The phone number is read from the text view and the WeChat fields from the cached setting;
    // each switch is sent as 1 or 0. With no logged-in user nothing is submitted.
    fun onSaveClick(v: View) {
        val loginBean = AppManager.getInstance().userInfoLiveData.value
        if (loginBean != null) {
            viewModel.submitArticle(mContext, loginBean.id, mTvMobile.getTextContent(),
                viewModel.shareSetting.value?.wechatNumber, viewModel.shareSetting.value?.wechatBusinessCard,
                if (mSwitchCard.isOn()) 1 else 0,
                if (mSwitchWx.isOn()) 1 else 0,
                if (mSwitchMobile.isOn()) 1 else 0)
        }
    }

    // Request code 1 matches the WeChat branch in onActivityResult.
    fun onWxClick(v: View) {
        WxSettingActivity.start(mActivity, viewModel.shareSetting.value?.wechatNumber,
                viewModel.shareSetting.value?.wechatBusinessCard,
                viewModel.shareSetting.value?.wechatBusinessCardUrl, 1)
    }
}
