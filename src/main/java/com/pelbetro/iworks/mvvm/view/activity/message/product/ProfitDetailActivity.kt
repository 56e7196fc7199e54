/*
 * Shows the profit detail for one id passed in through the launching Intent. start packs the id as
 * an extra and the lazy mId reads it back. initData asks NoticeViewModel to load that id, and the
 * observer set up in initView writes each non-null profitDetail value into the text views.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.product

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.statusbar.helper.StatusBarHelper
import kotlinx.android.synthetic.main.activity_message_product_profit_detail.*
import java.io.Serializable

class ProfitDetailActivity : BaseActivity() {

    companion object {

        fun start(activity: AppCompatActivity, id: Int?) = with(activity) {
            startActivity(
                    Intent(this, ProfitDetailActivity::class.java).putExtra("id", id as Serializable?)
            )
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java)
    }

    private val mId by lazy {
        // Falls back to 0 when the extra is missing, including when start was given a null id.
        intent.getIntExtra("id", 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_message_product_profit_detail

    override fun initView() {
        mViewModel.profitDetail.observe(this, Observer { bean ->
            if (bean != null) {
                mTvMoney.text = "${bean.paidInter ?: 0}"
                mTvMoneyUnit.text = "元"

                mTvNumber.text = bean.orderNo
                mTvName.text = bean.productName
                // The term is shown one-based: term 0, or a null term, displays as period 1, and
                // term 2 displays as period 3.
                mTvTerm.text = "第${(bean.term ?: 0) + 1}期"

                mTvStatus.text = bean.statusText

                mTvProfit.text = "${bean.paidInter ?: 0}元"
                // Only the principal goes through ShareHelper.formatCount; the profit lines above
                // print paidInter as-is, with null shown as 0.
                mTvPrincipal.text = "${ShareHelper.formatCount(bean.paidTim ?: 0)}元"

                mTvCustomerName.text = bean.customerName
                mTvMobile.text = bean.phone
                mTvIdCard.text = bean.idCard
            }
        })
    }

    override fun initData() {
        mViewModel.loadProfitDetail(mContext, mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class teardown, once this screen is being destroyed.
        mViewModel.clear()
    }

    override fun getStatusBarColorRes(): Int = R.color.color_khaki

    override fun onBeforeStatusBarSetup() {
        super.onBeforeStatusBarSetup()
        StatusBarHelper.setStatusBarMode(mActivity)
    }
}
