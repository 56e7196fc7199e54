/*
 * Lets the user change where repayments go for one asset-management record passed in as the "bean"
 * extra, then submits the change and reports success to the caller. initData fills the read-only
 * fields and seeds the editable bank, branch and card from the record. The bank and branch pickers
 * return through onActivityResult with request codes 0 and 1 and update selectedBank and
 * selectedUnion. onSubmitClick checks those two fields and the card number, then calls the view
 * model. The save-flag observer registered in initView finishes with RESULT_OK once the save
 * succeeds.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementDetailBean
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.bean.product.BankUnionBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankAddressActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper.showToast
import kotlinx.android.synthetic.main.activity_customer_change_asset_management.*

class ChangeAssetManagementActivity : BaseActivity() {

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }
    private val mBean by lazy {
        intent.getSerializableExtra("bean") as CustomerAssetManagementDetailBean
    }
    // Both selections must be non-null for a submit to go through, and choosing a new bank resets
    // selectedUnion to null.
    private var selectedBank: BankNameBean? = null
    private var selectedUnion: BankUnionBean? = null

    override fun getLayoutId() = R.layout.activity_customer_change_asset_management

    override fun initView() {
        // Only a true flag acts; false or null leave the screen open so the user can retry.
        mViewModel.getSaveCustomerInfoFlag().observe(this@ChangeAssetManagementActivity, Observer<Boolean?> {
            when {
                it == true -> {
                    showToast(this, "提交成功")
                    // RESULT_OK is what makes the detail screen reload its record.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        })
    }

    override fun initData() {
        mBean?.let {
            mTvName.text = it.productName
            mTvMoney.text = "${ShareHelper.formatCount(it.amountMoney ?: 0)}元"
            mTvHoldingMode.text = "整持"
            mTvEndDate.text = "${DateUtils.format(it.endDate ?: 0L, "yyyy-MM-dd")}"
            mTvNumber.text = it.serialNumber
            mTvCustomerName.text = it.customerName
            mTvMobile.text = it.phone
            mTvIdCard.text = it.idCard
            mTvBankCard1.text = it.bankCard
            mTvAccount1.text = it.customerName
            mTvBankAddress1.text = it.outputBankName
            // Seeding the selections from the stored refund bank lets an unchanged record pass the
            // submit checks without reopening either picker.
            selectedBank = BankNameBean(it.refundBankNameLarge)
            selectedUnion = BankUnionBean("", it.reimbursementBank, it.refundBankNameLarge, "", "")
            mEtBankCard2.setText(it.refundBankCard)
            mTvBank2.text = it.refundBankNameLarge
            mTvBankAddress2.text = it.reimbursementBank
            mTvAccount3.text = it.accountName
            mTvBankCard3.text = it.accountCard
            mTvBankAddress3.text = it.bankName
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // a bank was chosen: the previously chosen branch no longer applies
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedBank = data?.getSerializableExtra("selected") as BankNameBean
                    selectedBank?.run {
                        mTvBank2.text = headBank
                        // A branch belongs to a bank, so the old branch and its label are cleared
                        // and must be chosen again before submitting.
                        selectedUnion = null
                        mTvBankAddress2.text = null
                    }
                }
            }
            // a branch was chosen
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    selectedUnion = data?.getSerializableExtra("selected") as BankUnionBean
                    mTvBankAddress2.text = selectedUnion?.branchBank
                }
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBackClick(v: View) {
        finish()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBankClick(v: View) {
        ChooseBankNameActivity.start(mActivity, selectedBank, 0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onBankAddressClick(v: View) {
        // The branch picker needs a bank to list branches for, so it stays blocked until one is
        // chosen.
        if (selectedBank == null) {
            showToast(this, "请选择回款银行")
            return
        }
        ChooseBankAddressActivity.start(mActivity, selectedBank!!, 1)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onSubmitClick(v: View) {
        mBean?.run {
            val bankCard = mEtBankCard2.getTextContent()
            // Checks run in the order card, bank, branch, and only the first failure is shown. For
            // example, an empty card with no branch shows only the card message. On success, the
            // bank's headBank is sent as bankUnion and the branch's branchBank as bankCode, keyed
            // by the record's appointmentId.
            when {
                bankCard.isNullOrEmpty() -> showToast(this@ChangeAssetManagementActivity, "请输入回款银行卡号")
                selectedBank == null -> showToast(this@ChangeAssetManagementActivity, "请选择回款银行")
                selectedUnion == null -> showToast(this@ChangeAssetManagementActivity, "请选择回款开户行")
                else -> mViewModel.saveCustomerInfo(context = mContext, id = appointmentId, bankAccount = bankCard, bankUnion = selectedBank?.headBank, bankCode = selectedUnion?.branchBank)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object {
        fun startForResult(activity: AppCompatActivity, bean: CustomerAssetManagementDetailBean?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ChangeAssetManagementActivity::class.java).putExtra("bean", bean), requestCode)
        }
    }
}
