/*
 * Shows the detail of one product appointment, and the record's status decides the status bar
 * color, banner icon and text, and which money and bottom sections are visible. The bean arrives
 * serialized in the fragment arguments through create and is read in initData. setDetailBean can
 * replace it later, and both paths redraw through updateStatusViews. The operation button starts
 * ProductChangePaymentInfoActivity with request code 0, and a RESULT_OK reply for that code calls
 * refreshDetail on the hosting MyAppointmentDetailActivity.
 */
package com.pelbetro.iworks.mvvm.view.fragment.product

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.statusbar.util.StatusBarUtil
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.MyAppointmentProductDetailBean
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductChangePaymentInfoActivity
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_product_my_appointment_detail_type_2.*

class MyAppointmentDetailType2Fragment : BaseFragment() {
    // Stays null until initData or setDetailBean runs, and while it is null both updateStatusViews
    // and the operation button do nothing.
    private var detailBean: MyAppointmentProductDetailBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_product_my_appointment_detail_type_2
    }

    override fun initView() {
        // The back control closes the whole host activity, not just this fragment.
        mLayoutBack.setOnClickListener {
            mActivity.finish()
        }
        // The fragment itself is passed as the caller so the reply comes back to onActivityResult
        // here, and the request code 0 must match the check there.
        mBtnOperation.setOnClickListener {
            detailBean?.run {
                ProductChangePaymentInfoActivity.start(mActivity, this@MyAppointmentDetailType2Fragment, this, 0)
            }
        }
    }

    override fun initData() {
        // The fragment must be built through create so the "bean" key exists, because this cast is
        // to a non-null type and throws if the arguments or the key are missing.
        detailBean = arguments?.getSerializable("bean") as MyAppointmentProductDetailBean
        updateStatusViews()
    }

    companion object Factory {
        fun create(bean: MyAppointmentProductDetailBean): MyAppointmentDetailType2Fragment {
            val fragment = MyAppointmentDetailType2Fragment()
            val bundle = Bundle()
            // The key "bean" must stay identical to the one read in initData.
            bundle.putSerializable("bean", bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Redraws immediately by touching the layout's views, so call it only after the fragment's
    // view has been created.
    fun setDetailBean(bean: MyAppointmentProductDetailBean) {
        this.detailBean = bean
        updateStatusViews()
    }

    private fun updateStatusViews() {
        detailBean?.run {
            // 2: under review, 3: review failed, 5: investment failed, 4: investment succeeded
            when (status) {
                // Statuses other than 2, 3, 4 and 5 match no branch, so the banner and section
                // visibility keep whatever the layout or the previous bean left.
                2 -> {
                    StatusBarUtil.setColor(mActivity, DimensionUtils.getColor(mContext, R.color.color_yellow))
                    StatusBarUtil.setDarkMode(mActivity)
                    mLayoutContainer.setBackgroundColor(DimensionUtils.getColor(mContext, R.color.color_yellow))
                    mIvStatus.setImageResource(R.drawable.ic_product_status_yellow)
                    mTvStatus.setText("审核中")
                    mTvContent.visibility = View.VISIBLE
                    mTvContent.setText("请耐心等待")
                    mLayoutMoney.visibility = View.GONE
                    mLayoutPaymentMoney.visibility = View.VISIBLE
                    mLayoutInvestmentMoney.visibility = View.GONE
                    mLayoutBottom.visibility = View.GONE
                }
                3 -> {
                    StatusBarUtil.setColor(mActivity, DimensionUtils.getColor(mContext, R.color.color_red))
                    StatusBarUtil.setDarkMode(mActivity)
                    mLayoutContainer.setBackgroundColor(DimensionUtils.getColor(mContext, R.color.color_red))
                    mIvStatus.setImageResource(R.drawable.ic_product_status_red)
                    mTvStatus.setText("审核失败")
                    mTvContent.visibility = View.VISIBLE
                    mTvContent.setText(failText)
                    mLayoutMoney.visibility = View.GONE
                    mLayoutPaymentMoney.visibility = View.VISIBLE
                    mLayoutInvestmentMoney.visibility = View.GONE
                    // Status 3 is the only branch that shows the bottom layout.
                    mLayoutBottom.visibility = View.VISIBLE
                }
                5 -> {
                    StatusBarUtil.setColor(mActivity, DimensionUtils.getColor(mContext, R.color.color_red))
                    StatusBarUtil.setDarkMode(mActivity)
                    mLayoutContainer.setBackgroundColor(DimensionUtils.getColor(mContext, R.color.color_red))
                    mIvStatus.setImageResource(R.drawable.ic_product_status_red)
                    mTvStatus.setText("投资失败")
                    mTvContent.visibility = View.VISIBLE
                    mTvContent.setText(failText)
                    mLayoutMoney.visibility = View.GONE
                    mLayoutPaymentMoney.visibility = View.GONE
                    mLayoutInvestmentMoney.visibility = View.GONE
                    mLayoutBottom.visibility = View.GONE
                }
                4 -> {
                    StatusBarUtil.setColor(mActivity, DimensionUtils.getColor(mContext, R.color.color_green))
                    StatusBarUtil.setDarkMode(mActivity)
                    mLayoutContainer.setBackgroundColor(DimensionUtils.getColor(mContext, R.color.color_green))
                    mIvStatus.setImageResource(R.drawable.ic_product_status_green)
                    mTvStatus.setText("投资成功")
                    mTvContent.visibility = View.GONE
                    // The text is cleared because a redraw through setDetailBean may follow a
                    // failure status whose failText would otherwise remain.
                    mTvContent.setText(null as String?)
                    mLayoutMoney.visibility = View.VISIBLE
                    // A null amount formats as 0, and the unit is derived from the formatted
                    // string. For example, "12.5万" shows the number "12.5" with the unit 万元, while
                    // "8000" shows unchanged with 元.
                    val moneyDisplay = ShareHelper.formatCount(amountMoney ?: 0).toString()
                    mTvMoney.setText(moneyDisplay.replace("万", ""))
                    mTvMoneyUnit.setText(if (moneyDisplay.contains("万")) "万元" else "元")
                    mLayoutPaymentMoney.visibility = View.VISIBLE
                    mLayoutInvestmentMoney.visibility = View.VISIBLE
                    mLayoutBottom.visibility = View.GONE
                }
            }
            // These fields are filled for every status, including unmatched ones.
            mTvNumber.setText(serialNumber)
            mTvName.setText(productName)
            // Null amounts are shown as 0元 instead of being left blank.
            mTvTotalMoney.setText("${ShareHelper.formatCount(projectAmount ?: 0)}元")
            mTvPaymentMoney.setText("${ShareHelper.formatCount(amountMoney ?: 0)}元")
            mTvInvestmentMoney.setText("${ShareHelper.formatCount(amountMoney ?: 0)}元")
            // The holding mode is a fixed label that does not depend on the bean.
            mTvHoldingMode.setText("整持")
            // A null appointment date is formatted from 0L instead of being left empty.
            mTvInvestmentTime.setText(DateUtils.format(bespeakDate ?: 0L, "yyyy-MM-dd HH:mm:ss"))
            mTvCustomerName.setText(customerName)
            mTvMobile.setText(phone)
            mTvIdCard.setText(this.idCard)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request code 0 triggers a refresh, and the cast requires this
        // fragment to be hosted by MyAppointmentDetailActivity or it throws.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            (mActivity as MyAppointmentDetailActivity).refreshDetail()
        }
    }

    // Adds nothing beyond the base class behavior.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
