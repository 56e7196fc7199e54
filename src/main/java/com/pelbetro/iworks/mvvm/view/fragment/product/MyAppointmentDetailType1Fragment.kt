/*
 * Shows one appointment's details and switches between two layouts by status: an amount panel with
 * optional bank details, or a live countdown to the product's sale start. The bean arrives through
 * newInstance's arguments, read in initData, or later through setBean, and both paths call
 * refreshViews to fill every view. For status 0, refreshViews stores the start time in
 * mStartCalendar and posts message 0, and updateCountdown then re-posts itself every second. The
 * operation button opens one of two activities, and onActivityResult acts on their request codes.
 */
package com.pelbetro.iworks.mvvm.view.fragment.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.MyAppointmentProductDetailBean
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductChangeAppointmentActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductInputPaymentInfoActivity
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.fragment_product_my_appointment_detail_type_1.*
import java.util.Calendar

/**
 * 我的预约详情 type 1
 */
class MyAppointmentDetailType1Fragment : BaseFragment() {

    private var bean: MyAppointmentProductDetailBean? = null

    private val mStartCalendar = Calendar.getInstance()

    // Each message refreshes the countdown to the product's sale start
    private val mHandler by lazy {
        Handler(Handler.Callback {
            if (it != null) {
                updateCountdown()
            }
            return@Callback true
        })
    }

    private fun refreshViews() {
        val bean = bean ?: return
        val status = bean.status
        // Only status 0 shows the countdown; a null or any other status takes the amount and
        // payment branch.
        if (status == null || status != 0) {
            mLayoutMoney.visibility = View.VISIBLE
            mLayoutTime.visibility = View.GONE
            val money = ShareHelper.formatCount(bean.actualInvestment ?: 0).toString()
            // When the formatted amount contains 万, that character is stripped from the number and
            // the unit becomes 万元; otherwise the unit is 元.
            mTvMoney.text = money.replace("万", "")
            mTvMoneyUnit.text =
                if (money.contains("万")) "万元" else "元"
            mTvContent.text = "剩余额度"
            mVLine.visibility = View.GONE
            // The bank panel and the payment-proof button appear only when account name, card and
            // bank name are all non-empty.
            if (bean.accountName.isNullOrEmpty() || bean.accountCard.isNullOrEmpty() || bean.bankName.isNullOrEmpty()) {
                mLayoutBank.visibility = View.GONE
                mLayoutBottom.visibility = View.GONE
            } else {
                mLayoutBank.visibility = View.VISIBLE
                mTvAccount.text = bean.accountName
                mTvBankCard.text = bean.accountCard
                mTvBankAddress.text = bean.bankName
                mLayoutBottom.visibility = View.VISIBLE
                mBtnOperation.text = "填写打款凭证"
            }
        } else {
            // A null start date becomes epoch 0, so the countdown shows zeros at once.
            mStartCalendar.timeInMillis = bean.productStartDate ?: 0L
            mLayoutMoney.visibility = View.GONE
            mLayoutTime.visibility = View.VISIBLE
            mTvContent.text = "距产品开售"
            mVLine.visibility = View.VISIBLE
            // Clearing pending messages first keeps a repeated refreshViews, such as from setBean,
            // from starting a second one-second loop.
            mHandler.removeMessages(0)
            mHandler.sendEmptyMessage(0)
            mLayoutBank.visibility = View.GONE
            mLayoutBottom.visibility = View.VISIBLE
            mBtnOperation.text = "修改预约信息"
        }
        mTvNumber.text = bean.serialNumber
        mTvName.text = bean.productName
        mTvTotalMoney.text =
            ShareHelper.formatCount(bean.projectAmount ?: 0).toString() + "元"
        mTvAppointmentMoney.text =
            ShareHelper.formatCount(bean.bespeakMoney ?: 0).toString() + "元"
        mTvHoldingMode.text = "整持"
        mTvAppointmentTime.text = DateUtils.format(bean.createTime ?: 0L, "yyyy-MM-dd HH:mm:ss")
        mTvCustomerName.text = bean.customerName
        mTvMobile.text = bean.phone
        mTvIdCard.text = bean.idCard
    }

    private fun updateCountdown() {
        val nowCalendar = Calendar.getInstance()
        // Remaining time is counted in whole seconds.
        val diff = (mStartCalendar.timeInMillis - nowCalendar.timeInMillis) / 1000
        // Once the start has passed, zeros are shown and nothing is re-posted, which ends the
        // loop.
        if (diff < 0) {
            mTvDay?.text = "0"
            mTvTime?.text = "00:00:00"
            return
        }
        // The day fields show only when more than 86400 seconds remain, so at exactly 86400 they
        // are hidden even though day is 1.
        if (diff > 60 * 60 * 24) {
            mTvDay?.visibility = View.VISIBLE
            mTvDayUnit?.visibility = View.VISIBLE
        } else {
            mTvDay?.visibility = View.GONE
            mTvDayUnit?.visibility = View.GONE
        }
        // For example, diff 90061 gives day 1, hour 1, minute 1, second 1, shown as 1 and
        // "01:01:01".
        val day = diff / (60 * 60 * 24)
        val hour = diff % (60 * 60 * 24) / (60 * 60)
        val minute = diff % (60 * 60) / 60
        val second = diff % 60
        mTvDay?.text = "$day"
        mTvTime?.text = "${String.format("%02d", hour)}:${String.format("%02d", minute)}:${String.format("%02d", second)}"
        // The next tick is scheduled one second later and keeps running until the start passes or
        // onDestroy removes message 0.
        mHandler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Views must already exist, because refreshViews writes to them directly.
     */
    fun setBean(bean: MyAppointmentProductDetailBean) {
        this.bean = bean
        refreshViews()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_product_my_appointment_detail_type_1
    }

    override fun initView() {
        mLayoutBack.setOnClickListener { mActivity.finish() }
        // Status 0 opens the change-appointment screen with request code 0; any other status opens
        // payment entry with code 1. onActivityResult matches on these codes.
        mBtnOperation.setOnClickListener {
            val bean = bean ?: return@setOnClickListener
            val status = bean.status
            if (status == 0) {
                ProductChangeAppointmentActivity
                    .start(
                        mActivity,
                        this,
                        bean,
                        0
                    )
            } else {
                ProductInputPaymentInfoActivity
                    .start(
                        mActivity,
                        this,
                        bean,
                        1
                    )
            }
        }
    }

    override fun initData() {
        // Reads the bean that newInstance stored under the "bean" key.
        this.bean = arguments?.getSerializable("bean") as MyAppointmentProductDetailBean
        refreshViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful change reloads the detail through the host, which must be a
        // MyAppointmentDetailActivity for this cast to succeed.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // 刷新页面
            (mActivity as MyAppointmentDetailActivity).refreshDetail()
        }
        // A successful payment entry passes RESULT_OK to the host's caller and closes the host.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            mActivity.setResult(Activity.RESULT_OK)
            mActivity.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing message 0 stops the countdown loop so updateCountdown no longer runs after
        // destruction.
        mHandler.removeMessages(0)
    }


    companion object {
        fun newInstance(bean: MyAppointmentProductDetailBean): MyAppointmentDetailType1Fragment {
            val fragment = MyAppointmentDetailType1Fragment()
            val bundle = Bundle()
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }
}
