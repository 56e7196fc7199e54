/*
 * Shows agreement text in a dialog pinned to the bottom of the screen at full screen width, which
 * the back key and outside taps cannot close. The first and second bracketed titles in the text
 * are blue and clickable. Each title opens X5WebActivity with its own URL from ConfigManager: the
 * protocol URL for the first title and the policy URL for the second. The two buttons only run the
 * listeners the caller passes in, so the caller decides what each answer does.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.support.v7.app.AppCompatActivity
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import kotlinx.android.synthetic.main.dialog_agreement.*

/**
 * 协议弹窗
 */
class AgreementDialog(
    val mContext: Context,
    private val mLeftClick: View.OnClickListener,
    private val mRightClick: View.OnClickListener
) : Dialog(mContext, R.style.dialog) {

    // setContentView must run first, because the synthetic views mTvAgreement, mBtnLeft and
    // mBtnRight are looked up in this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_agreement)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        // The attributes are read, given the screen width, then assigned back, so the change
        // reaches the window.
        val lp = window!!.attributes
        lp.width = DimensionUtils.getScreenWidth(getContext())
        window.attributes = lp
        // With both flags off, the back key and taps outside do nothing, so the user has to answer
        // with the buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val privacyAgreement = "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"
        val builder = SpannableString(privacyAgreement)

        // This span covers the first title with its brackets. In the text, the first 《 is at index
        // 4 and the first 》 is at index 9. The end is exclusive, so the +1 gives the range [4,
        // 10).
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The !! throws if toActivity returns null for mContext.
                    X5WebActivity.ShareLauncher.start(
                        DimensionUtils.toActivity<AppCompatActivity>(mContext)!!, "",
                        ConfigManager.obtain().getProtocolUrl()
                    )
                } },
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《"),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The colour span uses the same range, so the clickable first title is shown blue.
        builder.setSpan(
            ForegroundColorSpan(DimensionUtils.getColor(context, R.color.color_blue)),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《"),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》") + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Each search starts one past the first match, so it finds the second bracket pair. The
        // second 《 is found from index 5 at 11, and the second 》 is found from index 10 at 16,
        // which gives the range [11, 17).
        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    X5WebActivity.ShareLauncher.start(
                        DimensionUtils.toActivity<AppCompatActivity>(mContext)!!, "",
                        ConfigManager.obtain().getPolicyUrl()
                    )
                } },
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《", "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《") + 1),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》", "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》") + 1) + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            ForegroundColorSpan(DimensionUtils.getColor(context, R.color.color_blue)),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《", "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("《") + 1),
            "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》", "你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。".indexOf("》") + 1) + 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mTvAgreement.text = builder
        // A ClickableSpan's onClick only fires on taps when the TextView uses LinkMovementMethod.
        mTvAgreement.movementMethod = LinkMovementMethod.getInstance()

        mBtnLeft.setOnClickListener(mLeftClick)
        mBtnRight.setOnClickListener(mRightClick)
    }
}
