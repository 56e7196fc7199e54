/*
 * Shows the detail of one customer investment, identified by the "id" extra, which defaults to 0.
 * initData asks the ViewModel to load it, and the observer registered in initView fills the text
 * views when the LiveData emits. The amount is formatted by ShareHelper, then split into a number
 * and a unit.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_customer_join_investment_detail.*

/**
 * 描述：参投详情
 */
class JoinInvestmentDetailActivity : BaseActivity() {

    companion object {
    }

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    private val mId by lazy { intent.getIntExtra("id", 0) }

    override fun getLayoutId(): Int = R.layout.activity_customer_join_investment_detail

    override fun initView() {
        mViewModel.getCustomerAssetManagementDetail().observe(this, Observer { bean ->
            bean?.run {
                // A null amount is shown as 0; if the formatted text contains "万", that character
                // is removed from the number and the unit becomes "万元", otherwise "元".
                val amountMoney = ShareHelper.formatCount(this.amountMoney ?: 0).toString()
                mTvMoney.text = amountMoney.replace("万", "")
                mTvMoneyUnit.text = if (amountMoney.contains("万")) "万元" else "元"
                mTvNumber.text = serialNumber
                mTvName.text = productName
                mTvAccount.text = customerName
                // Fixed text, not taken from the loaded bean.
                mTvHoldingMode.text = "整持"
                mTvBankCard.text = bankCard
                mTvBankAddress.text = outputBankName
                mTvAccountManager.text = managerName
            }
        })
    }

    override fun initData() {
        mViewModel.loadCustomerAssetDetail(mContext, mId)
    }

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
