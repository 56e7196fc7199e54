/*
 * Lets the user change the amount of an existing product appointment. The bean passed in the
 * intent fills the read-only fields and the amount field. As the user types, the shown rate
 * follows the rate tier that the amount reaches, and falls back to the tier range otherwise.
 * Submitting checks the amount against the minimum investment, picks a rate by the same tier rule,
 * and sends it through the view model. When the view model reports success, the screen returns
 * RESULT_OK to the launching fragment and closes.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.MyAppointmentProductDetailBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentDetailType1Fragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.activity_product_change_appointment.*

class ProductChangeAppointmentActivity : BaseActivity() {

    companion object ActivityLauncher {

        /**
         * Puts the bean under the "bean" extra, the key that mBean reads back, and starts the
         * screen through the fragment, so the result arrives in that fragment's onActivityResult
         * with requestCode.
         */
        fun start(activity: AppCompatActivity, fragment: MyAppointmentDetailType1Fragment,
                  bean: MyAppointmentProductDetailBean, requestCode: Int) {
            activity.startActivityFromFragment(fragment,
                    Intent(activity, ProductChangeAppointmentActivity::class.java)
                            .putExtra("bean", bean), requestCode)
        }
    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    private val mBean: MyAppointmentProductDetailBean? by lazy {
        intent.getSerializableExtra("bean") as MyAppointmentProductDetailBean
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_change_appointment
    }

    override fun initData() {
        mBean?.let { bean ->
            mTvName.text = bean.productName
            // A missing minimum investment is shown as 0 in the hint.
            mEtMoney.hint = "起投金额" + ShareHelper.formatCount(bean.investmentMoneyZc ?: 0) + "元"
            mTvRate.text = bean.rate.toString() + "%"
            mEtMoney.setText((bean.bespeakMoney ?: 0).toString())
            mTvCustomerName.text = bean.customerName
            mTvIdCard.text = bean.idCard
        }
    }

    override fun initView() {
        // Only a non-null success value closes the screen, so it stays open until the bespeak call
        // reports a result.
        mViewModel.getBespeakSuccess().observe(this, Observer {
            if (null != it) {
                ToastHelper.showToast(this, "修改成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mEtMoney.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (null != s && s.isNotEmpty()) {
                    val money = mEtMoney.getTextContent()
                    // the last tier whose minimum amount is reached gives the rate
                    var possibleRate: String? = null
                    // Tiers are checked in list order and each reached tier overwrites the last,
                    // so the list order decides the result. With tiers (10000, "5.0") and (50000,
                    // "6.0"), typing 60000 shows "6.0%" and typing 5000 reaches no tier.
                    mBean?.rateList?.forEach {
                        if (money.toLong() >= (it.money ?: 0)) {
                            possibleRate = it.rate ?: "0.0"
                        }
                    }
                    // If no tier is reached, or the chosen rate is empty, the label shows the
                    // single tier rate or the first and last tier rates as a range, such as
                    // "5.0%~6.0%".
                    possibleRate?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        mTvRate.text = it + "%"
                    } ?: mBean?.let { bean ->
                        if (!bean.rateList.isNullOrEmpty()) {
                            mTvRate.text = when (bean.rateList.size) {
                                1 -> "${bean.rateList[0].rate}%"
                                else -> "${bean.rateList[0].rate}%~${bean.rateList[bean.rateList.lastIndex].rate}%"
                            }
                        }
                    }
                } else mBean?.let { bean ->
                    if (!bean.rateList.isNullOrEmpty()) {
                        // Clearing the field also resets the label to the single rate or the tier
                        // range.
                        mTvRate.text = when (bean.rateList.size) {
                            1 -> "${bean.rateList[0].rate}%"
                            else -> "${bean.rateList[0].rate}%~${bean.rateList[bean.rateList.lastIndex].rate}%"
                        }
                    }
                }
            }
        })
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onSubmitClick(v: View) {
        val moneyStr = mEtMoney.getTextContent()
        if (null == moneyStr || moneyStr.isEmpty()) {
            ToastHelper.showToast(this, "请填写预约金额")
            return
        }
        // The minimum defaults to 0 when the bean or its value is missing.
        if (moneyStr.toInt() < (mBean?.investmentMoneyZc ?: 0)) {
            ToastHelper.showToast(this, "预约金额必须大于起投金额")
            return
        }
        // The bean's own rate is the default, and the tier loop below overrides it by the same
        // rule used for the displayed rate.
        var rate = mBean?.rate ?: "0.0"
        mBean?.rateList?.forEach {
            if (moneyStr.toLong() >= (it.money ?: 0)) {
                rate = it.rate ?: "0.0"
            }
        }
        mViewModel.bespeakProduct(mContext, mBean?.appointmentId, null, moneyStr, null, rate)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model when the screen is destroyed, after the base class cleanup.
        mViewModel.clear()
    }
}
