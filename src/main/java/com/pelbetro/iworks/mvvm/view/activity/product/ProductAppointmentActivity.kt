/*
 * Books the product passed by start for a customer chosen from the user's customer list. The
 * customer list arrives through V1ViewModel into customers. onCustomerClick hands it to
 * ChooseActivity with request code 0, and onActivityResult maps the chosen key back to a
 * CustomerBean by id. Typing an amount redraws the rate through rateOf, falling back to rateRange.
 * onSubmitClick checks the amount against the minimum and checks that a customer is set before
 * calling bespeakProduct, and the bespeakSuccess observer sets RESULT_OK and finishes.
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
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.bean.customer.CustomerBean
import com.pelbetro.iworks.bean.product.ProductContentBean
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_product_appointment.*

/**
 * 预约产品: the product of ProductDetailActivity is booked for one of the user's customers with an
 * amount; the rate is the last tier of the product's rate list whose minimum the amount reaches, as
 * in ProductChangeAppointmentActivity. A successful booking closes the screen.
 */
class ProductAppointmentActivity : BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity, bean: ProductContentBean) {
            activity.startActivity(Intent(activity, ProductAppointmentActivity::class.java).putExtra("bean", bean))
        }
    }

    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    private val mBean by lazy { intent.getSerializableExtra("bean") as ProductContentBean }

    // Replaced as a whole on each customer-list update, so onCustomerClick always offers the
    // latest list.
    private val customers = mutableListOf<CustomerBean>()

    private var customer: CustomerBean? = null

    override fun getLayoutId(): Int = R.layout.activity_product_appointment

    override fun initView() {
        mViewModel.getBespeakSuccess().observe(this, Observer {
            if (it == true) {
                ToastHelper.showToast(this, "预约成功")
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mViewModel.getCustomerList().observe(this, Observer {
            customers.clear()
            it?.let { list -> customers.addAll(list) }
        })
        mEtMoney.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or non-numeric text, or an amount below every tier, shows the whole range
                // instead of one rate.
                mTvRate.text = "${rateOf(mEtMoney.getTextContent()) ?: rateRange()}%"
            }
        })
    }

    override fun initData() {
        // The pull-to-refresh layout only shows the customer load
        mLayoutRefresh.isEnabled = false
        mTvName.text = mBean.productDetail?.projectName
        mEtMoney.hint = "起投金额" + ShareHelper.formatCount(mBean.productDetail?.investmentMoneyZc ?: 0) + "元"
        mTvRate.text = "${rateRange()}%"
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadCustomers(mContext, mLayoutRefresh, it.businessId, it.id)
        }
    }

    /**
     * The rate of the last tier whose minimum the amount reaches, null when none is reached.
     */
    private fun rateOf(money: String): String? {
        var rate: String? = null
        // toLongOrNull also gives null for values too large for a Long.
        val amount = money.toLongOrNull() ?: return null
        mBean.rateList.forEach {
            // A tier without a minimum counts as 0, so it is always reached. Example: tiers
            // 10000→5.0 and 50000→6.0; 30000 gives 5.0, 60000 gives 6.0 and 5000 gives null. With
            // tiers ordered by rising minimum, the last match is the highest tier reached.
            if (amount >= (it.money ?: 0)) {
                rate = it.rate ?: "0.0"
            }
        }
        return rate
    }

    // With several tiers, the result is "first%~last". Callers append the final %, so tiers 5.0
    // and 6.0 show as "5.0%~6.0%".
    private fun rateRange(): String = when {
        mBean.rateList.isEmpty() -> mBean.productInfo?.rate ?: "0.0"
        mBean.rateList.size == 1 -> "${mBean.rateList[0].rate}"
        else -> "${mBean.rateList[0].rate}%~${mBean.rateList[mBean.rateList.lastIndex].rate}"
    }

    fun onCustomerClick(v: View) {
        if (customers.isEmpty()) {
            ToastHelper.showToast(this, "暂无客户")
            return
        }
        val list = customers.map { KeyMapBean(it.id.toString(), it.customerName) }.toMutableList()
        // The current choice is passed so ChooseActivity can mark it. Request code 0 routes the
        // answer to onActivityResult.
        ChooseActivity.start(mActivity, "选择客户", list, customer?.let { KeyMapBean(it.id.toString(), it.customerName) }, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val selected = data?.getSerializableExtra("selected") as? KeyMapBean
            // Keys are customer ids as strings; a key that matches no customer clears the choice.
            customer = customers.firstOrNull { it.id.toString() == selected?.code }
            mTvCustomerName.text = customer?.customerName
        }
    }

    fun onSubmitClick(v: View) {
        val moneyStr = mEtMoney.getTextContent()
        if (moneyStr.isEmpty()) {
            ToastHelper.showToast(this, "请填写预约金额")
            return
        }
        // Non-numeric text becomes 0, which fails the minimum check below whenever the minimum is
        // above 0.
        val money = moneyStr.toLongOrNull() ?: 0L
        // Example: with a minimum of 100000, entering 50000 shows the toast and nothing is sent.
        if (money < (mBean.productDetail?.investmentMoneyZc ?: 0)) {
            ToastHelper.showToast(this, "预约金额必须大于起投金额")
            return
        }
        val customer = customer ?: run {
            ToastHelper.showToast(this, "请选择客户")
            return
        }
        // An amount that reaches no tier is booked at the product's base rate.
        val rate = rateOf(moneyStr) ?: mBean.productInfo?.rate ?: "0.0"
        mViewModel.bespeakProduct(mContext, null, mBean.productDetail?.id, moneyStr, customer.id, rate)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
