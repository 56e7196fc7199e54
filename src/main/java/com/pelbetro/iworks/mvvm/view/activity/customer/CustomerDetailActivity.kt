/*
 * Shows one customer's detail screen. The customer id comes from the launching intent, and the
 * screen asks a V1ViewModel to load that customer's detail. Every field is rebuilt from scratch
 * each time the detail LiveData emits. Calling, texting and returning from the label chooser each
 * lead back to loadCustomerDetail, either directly or through the cancel-appointment success
 * observer, so a single observer covers both the first load in initData and every refresh.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import com.alnonor.frame.extend.DimensionUtils.inflate2
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.popup.CustomerDetailPopup
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import kotlinx.android.synthetic.main.activity_customer_detail.*

class CustomerDetailActivity : BaseActivity() {
    // A missing extra, or a null id passed to start, reads back as 0, and that 0 is still used for
    // loading.
    private val mId by lazy {
        intent.getIntExtra("id", 0)
    }

    // ViewModelProvider returns the same instance for this activity on every get, so all observers
    // and clicks share one V1ViewModel.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    // A single inflated "create label" view is reused on every refresh and is always appended
    // after the real labels.
    private val mCreateLabelLayout by lazy {
        inflate2(this, R.layout.include_customer_create_label)
    }

    override fun getLayoutId() = R.layout.activity_customer_detail

    override fun getStatusBarColorRes() = R.color.color_light_gray

    override fun initView() {
        mViewModel.apply {
            // A null emission is ignored, so the previous content stays on screen.
            getCustomerDetail().observe(this@CustomerDetailActivity, Observer {
                when (it) {
                    null -> return@Observer

                    else -> {
                        mLayoutAvatar.setAvatar(it.avatar, it.customerName, textSize = 18f)

                        mTvName.text = it.customerName
                        // Only sex 0 shows the man icon; any other value shows the women icon.
                        mIvSex.setImageResource(if (it.sex == 0) {
                            R.drawable.ic_man
                        } else {
                            R.drawable.ic_women
                        })

                        when {
                            // Without an id-card number, both the auth badge and the id text are
                            // hidden.
                            it.idcard.isNullOrEmpty() -> {
                                mLayoutAuth.visibility = View.GONE
                                mTvIdCard.visibility = View.GONE
                            }

                            else -> {
                                mLayoutAuth.visibility = View.VISIBLE
                                mTvIdCard.visibility = View.VISIBLE
                                mTvIdCard.text = "身份证号: ${it.idcard}"
                            }
                        }

                        when {
                            it.bankCardNum.isNullOrEmpty() -> {
                                mTvBankCard.visibility = View.GONE
                            }

                            else -> {
                                mTvBankCard.visibility = View.VISIBLE
                                mTvBankCard.text = "银行卡: ${it.bankCardNum}"
                            }
                        }

                        when {
                            // A birthday of 0 is treated the same as a missing one.
                            it.birthday == null || it.birthday == 0L -> {
                                mTvBirthday.visibility = View.GONE
                            }

                            else -> {
                                mTvBirthday.visibility = View.VISIBLE
                                mTvBirthday.text = "生日: ${DateUtils.format(it.birthday ?: 0L, "yyyy-MM-dd")}"
                            }
                        }

                        // Clearing first stops reloads from duplicating labels. It also detaches
                        // mCreateLabelLayout, because adding a view that still has a parent throws
                        // IllegalStateException.
                        mLayoutLabel.removeAllViews()
                        it.customerLabels?.apply {
                            forEach {
                                mLayoutLabel.addView(createLabelView(it.name))
                            }
                        }
                        mLayoutLabel.addView(mCreateLabelLayout)

                        mTvPhone.text = it.phone
                        // Builds the address as non-empty parts, each followed by a space. For
                        // example, province "A", an empty city and area "C" give "A C ". If all
                        // three parts are empty, the address row is hidden.
                        StringBuffer().apply {
                            if (!it.provinceName.isNullOrEmpty()) {
                                append(it.provinceName)
                                append(" ")
                            }

                            if (!it.cityName.isNullOrEmpty()) {
                                append(it.cityName)
                                append(" ")
                            }

                            if (!it.areaName.isNullOrEmpty()) {
                                append(it.areaName)
                                append(" ")
                            }

                            if (isEmpty()) {
                                mTvAddress.visibility = View.GONE
                            } else {
                                mTvAddress.visibility = View.VISIBLE
                                mTvAddress.text = this@apply
                            }
                        }

                        mTvRecordName.text = it.logStr
                        // A null logTime is formatted as time 0 rather than hiding the row.
                        mTvRecordTime.text = DateUtils.format(it.logTime ?: 0L, "yyyy-MM-dd HH:mm")

                        mTvAssetManagementCount.text = it.tca.toString()
                        mTvAssetManagementMoney.text = it.money.toString()
                        mTvAssetManagementTotalCount.text = "已投产品 ${it.allTca} 个"
                    }
                }
            })

            // A true result re-fetches the detail so the screen reflects the change; false is
            // ignored.
            getCancelAppointmentSuccess().observe(this@CustomerDetailActivity, Observer {
                when (it) {
                    null -> return@Observer

                    true -> {
                        mViewModel.loadCustomerDetail(mContext, mId)
                    }
                    false -> {}
                }
            })
        }

        mCreateLabelLayout?.apply {
            setOnClickListener {
                // Passes the labels currently shown, which are null before the first load, with
                // request code 0; onActivityResult matches that code.
                ChooseLabelActivity.start(mActivity, mId, mViewModel.getCustomerDetail().value?.customerLabels, 0)
            }
        }
    }

    override fun initData() {
        mViewModel.loadCustomerDetail(mContext, mId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Calls the ViewModel's own clear on destroy, alongside Android's lifecycle handling.
        mViewModel.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return for request code 0 is handled. It marks this activity's own
        // result OK, so the screen that opened it via start can tell that something changed, and
        // then reloads.
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    0 -> {
                        setResult(RESULT_OK)

                        mViewModel.loadCustomerDetail(mContext, mId)
                    }
                }
            }
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onInfoClick(v: View) {
        CustomerInfoActivity.create(mActivity, mId, 0)
    }

    fun onRecordClick(v: View) {
        CustomerRecordActivity.start(mActivity, mId, 0)
    }

    fun onAssetManagementClick(v: View) {
        AssetManagementActivity.start(mActivity, mId)
    }

    fun onCallClick(v: View) {
        // Does nothing until the detail has loaded. After opening the dialer it calls
        // cancelAppointment with 6; onSmsClick does the same with 7.
        mViewModel.getCustomerDetail().value?.let {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${it.phone}")))

            mViewModel.cancelAppointment(mContext, mId, 6)
        }
    }

    fun onSmsClick(v: View) {
        mViewModel.getCustomerDetail().value?.let {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${it.phone}")))

            mViewModel.cancelAppointment(mContext, mId, 7)
        }
    }

    fun onMoreClick(v: View) {
        // The popup is placed 70dp to the left of and 12dp below mLayoutMore.
        CustomerDetailPopup(mActivity).showAsDropDown(mLayoutMore, -dp2px(mContext, 70f), dp2px(mContext, 12f), Gravity.BOTTOM)
    }

    private fun createLabelView(label: String?): View {
        // The !! throws if inflate2 returns null. Each label gets its own new view.
        return inflate2(this, R.layout.include_customer_label)!!.apply {
            findViewById<TextView>(R.id.mTvLabel).text = label
        }
    }

    companion object {
        /**
         * The caller's requestCode comes back to its onActivityResult, where a RESULT_OK means the
         * labels were changed from this screen.
         */
        fun start(activity: AppCompatActivity, id: Int?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CustomerDetailActivity::class.java)
                    .putExtra("id", id), requestCode)
        }
    }
}
