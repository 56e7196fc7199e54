/*
 * Shows one customer's asset-management record, identified by the "id" extra, and lets the user
 * open an edit screen for it. initView sets up an observer on the view model's detail LiveData,
 * and initData then asks the view model to load the record. Every load, including the reload after
 * a successful edit, repaints all fields through that same observer. Editing uses request code 0,
 * which onActivityResult matches to decide when to reload.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementDetailBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_customer_asset_mamagement_detail.*

class AssetManagementDetailActivity : BaseActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }
    private val mId by lazy {
        // Falls back to 0 when the extra is missing.
        intent.getIntExtra("id", 0)
    }

    override fun getLayoutId() = R.layout.activity_customer_asset_mamagement_detail

    override fun initView() {
        mViewModel.getCustomerAssetManagementDetail().observe(this@AssetManagementDetailActivity, Observer<CustomerAssetManagementDetailBean?> {
            // A null emission leaves the previous values on screen.
            it ?: return@Observer
            val amountMoney = ShareHelper.formatCount(it.amountMoney ?: 0).toString()
            // The unit is split off the formatted amount. If the string contains 万, that marker is
            // removed from the number and the unit label reads 万元; otherwise the full string is
            // shown with 元. A missing amount is formatted as 0.
            mTvMoney.text = amountMoney.replace("万", "")
            mTvMoneyUnit.text = if (amountMoney.contains("万")) "万元" else "元"
            mTvName.text = it.productName
            mTvHoldingMode.text = "整持"
            // A missing end date is formatted from 0 milliseconds rather than left blank.
            mTvEndDate.text = DateUtils.format(it.endDate ?: 0L, "yyyy-MM-dd").toString()
            mTvNumber.text = it.serialNumber
            mTvAccount1.text = it.customerName
            mTvBankCard1.text = it.bankCard
            mTvBankAddress1.text = it.outputBankName
            mTvAccount2.text = it.customerName
            mTvBankCard2.text = it.refundBankCard
            mTvBankAddress2.text = it.reimbursementBank
            mTvBankCard3.text = it.accountCard
            mTvAccount3.text = it.accountName
            mTvBankAddress3.text = it.bankName
        })
    }

    override fun initData() {
        mViewModel.loadCustomerAssetDetail(context = mContext, id = mId)
    }

    override fun getStatusBarColorRes() = R.color.color_light_gray

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // returning from the edit screen: reload the details
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    mViewModel.loadCustomerAssetDetail(context = mContext, id = mId)
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClick(v: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onEditClick(v: View) {
        // Does nothing until a detail has been loaded. The loaded bean goes to the edit screen
        // with request code 0, so its result comes back to onActivityResult above.
        mViewModel.getCustomerAssetManagementDetail().value?.let {
            ChangeAssetManagementActivity.startForResult(mActivity, it, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object {
        fun start(activity: AppCompatActivity, id: Int?) {
            activity.startActivity(Intent(activity, AssetManagementDetailActivity::class.java).putExtra("id", id))
        }
    }
}
