/*
 * Shows a read-only summary of a company from the BusinessCardBean that launch puts into the
 * intent under "bean". The bean is read lazily in initData, and its fields are copied into the
 * text views, with "--" where an optional value is missing.
 */
package com.pelbetro.iworks.mvvm.view.activity.business_card

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business_card.BusinessCardBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_business_card_company_info.*

class CompanyInfoActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity, bean: BusinessCardBean) {
            activity.startActivity(
                Intent(activity, CompanyInfoActivity::class.java)
                    .putExtra("bean", bean)
            )
        }
    }

    // The cast throws if the activity is started without a "bean" extra, which is why callers go
    // through launch.
    private val mBean: BusinessCardBean by lazy {
        intent.getSerializableExtra("bean") as BusinessCardBean
    }

    override fun getLayoutId() = R.layout.activity_business_card_company_info

    override fun initView() {

    }

    override fun initData() {
        mBean?.run {
            mTvName.text = fullBusinessName
            // A null or zero examineTime shows "--". Any other value is formatted as a
            // year-month-day date and followed by the certification text.
            mTvAuthTime.text = examineTime?.takeIf { it != 0L }?.let {
                DateUtils.format(it, "yyyy年MM月dd日") + "完成Acme认证"
            } ?: "--"
            mTvNumber.text = businessCode
            mTvCode.text = socialCode ?: "--"
            mTvIndustry.text = businessType
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

}
