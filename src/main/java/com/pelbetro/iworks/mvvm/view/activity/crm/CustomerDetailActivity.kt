/*
 * Shows one customer's detail screen. It fills the layout's header, label strip, record, schedule,
 * business-opportunity, contract and cooperation views with fixed values, and handles taps through
 * public methods that take a View. Labels come from createLabelView, which builds each one from a
 * LabelColor, and are added to a flexbox. A single lazily inflated create-label view follows them
 * and opens the label picker. The More button anchors a popup, and the info handler and the
 * companion launcher open screens with plain intents that carry no extras. The create-label view
 * is one shared instance, so initData must not add it to a layout a second time.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import com.alnonor.frame.extend.DimensionUtils
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.parseColor
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.google.android.flexbox.FlexboxLayout
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.CustomerDetailCooperationAdapter
import com.pelbetro.iworks.mvvm.view.popup.CustomerDetailPopup
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.CircularProgressView
import com.pelbetro.iworks.widget.RecyclerView

/**
 * @path com.pelbetro.iworks.mvvm.view.activity.crm
 * @description
 *      客户信息详情页
 */
class CustomerDetailActivity : BaseActivity() {

    /** 基本信息可用标签颜色 */
    private enum class LabelColor {
        /**
         * Each constant needs a branch in both when expressions of createLabelView. Those whens
         * are used as expressions, so a new constant without its branches fails to compile.
         */
        BLUE,
        GREEN,
        ORANGE,
        RED,
    }

    /**
     * Inflated once on first access and then reused. initView reads it to attach the click
     * listener, and initData appends it as the last child of mLayoutLabel, after the colored
     * labels. A View can have only one parent, so adding it to a parent again without first
     * removing it throws.
     */
    private val mCreateLabelLayout by lazy { DimensionUtils.inflate2(this, R.layout.include_crm_customer_create_label) }

    /**
     * Inflates a fresh layout on each call, so every label is a separate view. The !! throws if
     * inflate2 returns null, and the layout must contain a TextView with id textView. Text color
     * and background drawable are picked from the same color; for example, RED gives text #F5222D
     * on bg_crm_customer_label_red.
     */
    private fun createLabelView(text: String, color: LabelColor): View {
        val layout = DimensionUtils.inflate2(this, R.layout.include_crm_customer_label)!!
        val tvLabel = layout.findViewById<TextView>(R.id.textView)
        tvLabel.text = text
        tvLabel.setTextColor(parseColor(mContext, when (color) {
            LabelColor.RED -> "#F5222D"
            LabelColor.ORANGE -> "#FA8C16"
            LabelColor.BLUE -> "#3478F6"
            LabelColor.GREEN -> "#52C41A"
        }))
        tvLabel.setBackgroundResource(when (color) {
            LabelColor.RED -> R.drawable.bg_crm_customer_label_red
            LabelColor.ORANGE -> R.drawable.bg_crm_customer_label_orange
            LabelColor.BLUE -> R.drawable.bg_crm_customer_label_blue
            LabelColor.GREEN -> R.drawable.bg_crm_customer_label_green
        })
        return layout
    }

    override fun getLayoutId() = R.layout.activity_crm_customer_detail

    override fun getStatusBarColorRes() = R.color.color_light_gray

    override fun initView() {
        // The ?. skips attaching the listener when inflation returned null; initData would then
        // pass that null to addView.
        this.mCreateLabelLayout?.setOnClickListener { ChooseLabelActivity.start(this.mActivity, 0) }
        delegate
    }

    /**
     * Sets every view to fixed values on each call. The labels are added in the order red, blue,
     * then the create-label view, so that view sits last. The progress ring shows the text 5/7,
     * and its animated progress is (5f / 7f * 100).toInt(), which is 71.428… truncated to 71, with
     * 1000 passed as the second argument. The cooperation list is bound to an adapter over six
     * entries.
     */
    override fun initData() {
        (this.findViewById(R.id.mLayoutAvatar) as AvatarLayout).setAvatar(null, "", textSize = 18f)
        (this.findViewById(R.id.mTvName) as TextView).text = ""
        (this.findViewById(R.id.mIvSex) as ImageView).setImageResource(R.drawable.ic_women)
        (this.findViewById(R.id.mTvCompany) as TextView).text = "星辰网络服务集团"
        (this.findViewById(R.id.mTvBelongTo) as TextView).text = "所属人 : 某某某"
        (this.findViewById(R.id.mTvGroup) as TextView).text = "所属组 : 成交客户"
        (this.findViewById(R.id.mLayoutLabel) as FlexboxLayout).addView(this.createLabelView("", LabelColor.RED))
        (this.findViewById(R.id.mLayoutLabel) as FlexboxLayout).addView(this.createLabelView("", LabelColor.BLUE))
        (this.findViewById(R.id.mLayoutLabel) as FlexboxLayout).addView(this.mCreateLabelLayout)
        (this.findViewById(R.id.mTvPhone) as TextView).text = ""
        (this.findViewById(R.id.mTvAddress) as TextView).text = ""
        (this.findViewById(R.id.mTvRecordName) as TextView).text = "新建了客户商机"
        (this.findViewById(R.id.mTvRecordTime) as TextView).text = ""
        (this.findViewById(R.id.mTvScheduleName) as TextView).text = ""
        (this.findViewById(R.id.mTvScheduleTime) as TextView).text = ""
        // 商机
        (this.findViewById(R.id.mVBusinessOpportunityProgress) as CircularProgressView).setText("5/7")
        (this.findViewById(R.id.mVBusinessOpportunityProgress) as CircularProgressView).setProgressAnimated((5.0f / 7.0f * 100).toInt(), 1000)
        (this.findViewById(R.id.mTvBusinessOpportunityName) as TextView).text = ""
        (this.findViewById(R.id.mTvBusinessOpportunityTime) as TextView).text = ""
        (this.findViewById(R.id.mTvBusinessOpportunityMoney) as TextView).text = ""
        (this.findViewById(R.id.mIvContractIcon) as ImageView).setImageResource(R.drawable.ic_pdf)
        (this.findViewById(R.id.mTvContractName) as TextView).text = ""
        (this.findViewById(R.id.mTvContractTime) as TextView).text = ""
        // 合作
        (this.findViewById(R.id.mLvCooperation) as RecyclerView).initLinearLayoutManager(
            0,
            DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                // Returns the same rect for every position and ignores the index. Each cooperation
                // item, the last one included, gets 12dp converted to pixels in the right slot and
                // zero in the other three.
                override fun getRect(position: Int): Rect {
                    return Rect(0, 0, DimensionUtils.dp2px(this@CustomerDetailActivity, 12f), 0)
                }
            })
        ).setNestedScrollingDisabled().adapter = CustomerDetailCooperationAdapter(this.mContext, listOf("", "", "", "", "", ""))
    }

    /**
     * Finishes only this activity, so the screen below it in the back stack shows again.
     */
    fun onBackClick(view: View) {
        this.finish()
    }

    fun onSmsClick(view: View) {
        // ACTION_SENDTO with an smsto: URI limits the handlers to messaging apps and pre-addresses
        // the message to the number in the URI. startActivity throws ActivityNotFoundException if
        // no app can handle it.
        val sendSmsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${15000000000}"))
        this.startActivity(sendSmsIntent)
    }

    fun onCallClick(view: View) {
        val callPhoneIntent = Intent(Intent.ACTION_DIAL, Uri.parse(""))
        this.startActivity(callPhoneIntent)
    }

    /**
     * Builds a new popup on every tap and shows it anchored to mLayoutMore. It passes offsets of
     * -70dp horizontally and 12dp vertically, both converted to pixels for the screen density,
     * along with Gravity.BOTTOM.
     */
    fun onMoreClick(view: View) {
        CustomerDetailPopup(this.mActivity).showAsDropDown(this.findViewById(R.id.mLayoutMore), -dp2px(this.mContext, 70f), dp2px(this.mContext, 12f), Gravity.BOTTOM)
    }

    /**
     * Opens CustomerInfoActivity through its named companion object; no customer data is passed
     * along.
     */
    fun onInfoClick(view: View) {
        // 客户信息详情
        CustomerInfoActivity.CustomerInfoLauncher.start(this.mActivity)
    }

    fun onRecordClick(view: View) {
    }

    fun onScheduleClick(view: View) {
    }

    fun onBusinessOpportunityClick(view: View) {
    }

    fun onBusinessOpportunityAddClick(view: View) {
    }

    fun onContractClick(view: View) {
    }

    fun onCooperationClick(view: View) {
    }

    fun onCooperationAddClick(view: View) {
    }

    fun onRecordAddClick(view: View) {
    }

    fun onScheduleAddClick(view: View) {
    }

    /** Launcher */
    companion object CustomerDetailLauncher {

        /**
         * Starts the detail screen with an explicit Intent that has no extras, so the screen
         * always shows the same fixed content.
         */
        fun start(activity: AppCompatActivity) {

            activity.startActivity(Intent(activity, CustomerDetailActivity::class.java))
        }
    }
}
