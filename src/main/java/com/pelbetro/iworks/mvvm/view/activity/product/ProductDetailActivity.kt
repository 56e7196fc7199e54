/*
 * Shows one product's detail page. initData sets up the introduction WebView and asks V1ViewModel
 * to load the product for the id taken from the intent. initView observes the view model's product
 * content and, on each non-null value, fills the page: status, amounts, progress bars, profit
 * nodes, the five-node timeline, HTML introduction, lists, record image and attachments. Only
 * after that does it reveal the container and enable the appointment button. onAppointmentClick
 * passes the value last held by that LiveData on to ProductAppointmentActivity, and onDestroy
 * clears the view model.
 */
package com.pelbetro.iworks.mvvm.view.activity.product

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DimensionUtils.getScreenWidth
import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductDetailEnclosureAdapter
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductDetailProblemAdapter
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductDetailSubscriptionProcessAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.CustomProgressBar
import com.pelbetro.iworks.widget.DinproMediumTextView
import com.pelbetro.iworks.widget.RecyclerView
import java.text.NumberFormat
import java.text.SimpleDateFormat

class ProductDetailActivity : BaseActivity() {

    /**
     * Lazily creates a V1ViewModel scoped to this activity through NewInstanceFactory, so
     * initView, initData and the click handlers all share one instance.
     */
    private val mViewModel: V1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(V1ViewModel::class.java)
    }

    /**
     * Reads the "id" extra written by start(); it falls back to 0 when the extra is absent.
     */
    private val mId by lazy { intent.getIntExtra("id", 0) }

    override fun getLayoutId(): Int = R.layout.activity_product_detail

    override fun initView() {
        // The observer runs on every emission. A null value skips the whole block, so the
        // container stays as the layout left it and the appointment button is not enabled.
        mViewModel.getProductContent().observe(this, Observer {

            if (it != null) {

                // 公共参数
                val mTvName = findViewById<TextView>(R.id.mTvName)
                mTvName.text = it.productDetail?.projectName

                // A null status counts as 0. A value outside 0..3 matches no branch and leaves the
                // status icon and text unchanged.
                val status = it.productDetail?.status ?: 0
                when (status) {
                    0 -> {
                        findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.drawable.ic_product_status_raise)
                        findViewById<TextView>(R.id.mTvStatus).text = "募集中"
                    }
                    1 -> {
                        findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.drawable.ic_product_status_pre_sale)
                        findViewById<TextView>(R.id.mTvStatus).text = "等待期"
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.drawable.ic_product_status_payment_collection)
                        findViewById<TextView>(R.id.mTvStatus).text = "回款中"
                    }
                    3 -> {
                        findViewById<ImageView>(R.id.mIvStatus).setImageResource(R.drawable.ic_product_status_end)
                        findViewById<TextView>(R.id.mTvStatus).text = "已结束"
                    }
                }

                val typeText = it.productInfo?.typeText
                val mTvTag = findViewById<TextView>(R.id.mTvTag)
                if (typeText.isNullOrEmpty()) {
                    mTvTag.visibility = View.GONE
                } else {
                    mTvTag.visibility = View.VISIBLE
                    mTvTag.text = typeText
                }

                // The minimum-investment line is hidden only when the amount is null, not when it
                // is zero.
                val investmentMoneyZc = it.productDetail?.investmentMoneyZc
                val mTvInitialInvestmentAmount = findViewById<TextView>(R.id.mTvInitialInvestmentAmount)
                if(investmentMoneyZc == null){
                    mTvInitialInvestmentAmount.visibility = View.GONE
                }else{
                    mTvInitialInvestmentAmount.visibility = View.VISIBLE
                    mTvInitialInvestmentAmount.text = ShareHelper.formatCount(investmentMoneyZc) + "元起投"
                }

                val mTvProfit = findViewById<DinproMediumTextView>(R.id.mTvProfit)
                // The main rate falls back to "0.0" when absent.
                mTvProfit.text = it.productInfo?.rate ?: "0.0"

                val rateMax = it.productInfo?.rateMax
                val mLayoutOtherProfit = findViewById<LinearLayout>(R.id.mLayoutOtherProfit)
                // The upper-rate row appears only when rateMax is non-empty.
                if(rateMax.isNullOrEmpty()){
                    mLayoutOtherProfit.visibility = View.GONE
                }else{
                    mLayoutOtherProfit.visibility = View.VISIBLE
                    findViewById<DinproMediumTextView>(R.id.mTvOtherProfit).text = rateMax
                }

                val mTvTerm = findViewById<DinproMediumTextView>(R.id.mTvTerm)
                // The displayed term is term * 3 + 3. For example, term 2 shows 9, and a null term
                // shows 3.
                mTvTerm.text = ((it.productInfo?.term ?: 0) * 3 + 3).toString()

                val remarkTerm = it.productInfo?.varTerm
                // The remark row hides for null or empty text, but the text is assigned either
                // way.
                findViewById<LinearLayout>(R.id.mLayoutTermRemark).visibility = if(remarkTerm.isNullOrEmpty()) View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.mTvTermRemark).text = remarkTerm

                // The remaining amount comes from `one`. A null value becomes 0 and a negative
                // value is clamped to 0 before formatting.
                val one = it.one ?: 0
                val aurplusAmount = if (one < 0) 0 else one
                val aurplsAmountText = ShareHelper.formatCount(aurplusAmount)
                val mTvAurplusAmount = findViewById<DinproMediumTextView>(R.id.mTvAurplusAmount)
                // The formatted text is split into number and unit. A result such as "12.5万" shows
                // "12.5" with unit "万元"; a result with no "万" keeps its digits and gets unit "元".
                mTvAurplusAmount.text = aurplsAmountText.replace("万","")
                val mTvAurplusAmountUnit = findViewById<TextView>(R.id.mTvAurplusAmountUnit)
                mTvAurplusAmountUnit.text = if (aurplsAmountText.contains("万")) "万元" else "元"

                val projectAmount = it.productDetail?.projectAmount ?: 0
                findViewById<TextView>(R.id.mTvTotalAmount).text = ShareHelper.formatCount(projectAmount) + '元'
                // All three percentages divide by projectAmount. Example: one = 500 of 100000
                // gives 0.5, which is then raised to 1 so any nonzero amount shows a visible
                // sliver. If projectAmount is 0, a positive numerator yields Infinity, which is
                // clamped to 100. 0/0 yields NaN, which passes neither test and becomes 0 through
                // toInt().
                var outstandingPercent = (it.one?.toFloat() ?: 0f) / projectAmount.toFloat() * 100
                // Receivable progress counts `one` and `two` together. It uses the raw `one`, not
                // the clamped remaining amount shown above.
                val receivablePercent = ((it.one?.toFloat() ?: 0f) + (it.two?.toFloat() ?: 0f))/ projectAmount.toFloat() * 100
                var appointmentPercent = (it.bespeakMoney?.toFloat() ?: 0f)/ projectAmount.toFloat() * 100
                if (outstandingPercent > 0 && outstandingPercent < 1){
                    outstandingPercent = 1f
                }else if(outstandingPercent > 100){
                    outstandingPercent = 100f
                }
                // This clamp matches the outstanding one: values in (0,1) become 1 and values
                // above 100 become 100.
                var receivableProgressValue = receivablePercent
                if (receivableProgressValue > 0 && receivableProgressValue < 1){
                    receivableProgressValue = 1f
                }else if(receivableProgressValue > 100){
                    receivableProgressValue = 100f
                }

                /// 预约信息
                val mTvAppointmentAmount = findViewById<TextView>(R.id.mTvAppointmentAmount)
                mTvAppointmentAmount.text = "预约金额: " + ShareHelper.formatCount(it.bespeakMoney ?: 0) + '元'
                val mTvAppointmentProgress = findViewById<TextView>(R.id.mTvAppointmentProgress)
                // The text uses the unclamped appointment percent, truncated. For example, 0.5%
                // reads "0%" while the bar below shows 1, because the clamp comes after this line.
                mTvAppointmentProgress.text = "预约进度: " + appointmentPercent.toInt() + "%"
                if(appointmentPercent>0 && appointmentPercent < 1){
                    appointmentPercent = 1f
                }else if(appointmentPercent > 100){
                    appointmentPercent = 100f
                }

                // 收益节点
                val rateList = it.rateList
                // The profit-node strip needs at least two rate entries; zero or one hides it.
                if(rateList.isNullOrEmpty() || rateList.size == 1){
                    findViewById<LinearLayout>(R.id.mLayoutProfitNode).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.mLayoutProfitNode).visibility = View.VISIBLE
                    val count = rateList.size
                    // Text shrinks as nodes are added: 2 or 3 nodes use 18/14 sp, 4 use 16/12 sp,
                    // and 5 or more use 12/10 sp.
                    val rateTextSize : Float = when (count) {
                        1 -> 18f
                        2 -> 18f
                        3 -> 18f
                        4 -> 16f
                        else -> 12f
                    }
                    val percentTextSize : Float = when (count) {
                        1 -> 14f
                        2 -> 14f
                        3 -> 14f
                        4 -> 12f
                        else -> 10f
                    }
                    rateList.forEachIndexed { index, bean ->
                        val type = if(index == 0) 0 else if (index == count -1 ) 2 else 1
                        val format = NumberFormat.getNumberInstance()
                        format.maximumFractionDigits = 2
                        val moneyValue = bean.money ?: 0
                        // Amounts under 10000 show as "N元". Larger amounts are divided by 10000:
                        // 20000 gives "2万", 15000 gives "1.5万", and 12345 gives "1.23万" because at
                        // most two fraction digits are kept.
                        val money = if (moneyValue < 10000) {
                            "${moneyValue}元"
                        } else {
                            val wan = moneyValue/10000f
                            if (wan % 1 != 0f) {
                                format.format(wan) + "万"
                            } else {
                                "${wan.toInt()}万"
                            }
                        }
                        // Each node is added to mLayoutProfitNodeContainer in list order.
                        inflateProfitNode(type,money,bean.rate ?: "0.0",rateTextSize,percentTextSize)
                    }
                }

                // 资金进度
                updateNodes(when (it.productDetail?.status) {
                    2 -> 4
                    3 -> 5
                    else -> 2
                })
                
                // Every timeline date string must match this pattern. A failed parse is swallowed
                // below, leaving that node's date and time texts as they were.
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm")


                // 预告
                if (!it.productInfo?.releaseDateText.isNullOrEmpty()) {
                    try {
                        val date = format.parse(it.productInfo?.releaseDateText)
                        findViewById<TextView>(R.id.mTvDate1).text = DateUtils.format(date.time, "MM/dd")
                        findViewById<TextView>(R.id.mTvTime1).text = DateUtils.format(date.time, "HH:mm")
                        findViewById<TextView>(R.id.mTvDate2).text = DateUtils.format(date.time, "MM/dd")
                        findViewById<TextView>(R.id.mTvTime2).text = DateUtils.format(date.time, "HH:mm")
                    } catch (e: Exception) {

                    }
                }

                // 等待期&回款中
                if ((it.productDetail?.status ?: 0) >= 2){
                    if (!it.productDetail?.fundingDateText.isNullOrEmpty()) {
                        try {
                            val date = format.parse(it.productDetail?.fundingDateText)
                            findViewById<TextView>(R.id.mTvDate3).text = DateUtils.format(date.time, "MM/dd")
                            findViewById<TextView>(R.id.mTvTime3).text = DateUtils.format(date.time, "HH:mm")
                            findViewById<TextView>(R.id.mTvDate4).text = DateUtils.format(date.time, "MM/dd")
                            findViewById<TextView>(R.id.mTvTime4).text = DateUtils.format(date.time, "HH:mm")
                        } catch (e: Exception) {

                        }
                    }
                }

                // 已结束
                if ((it.productDetail?.status ?: 0) == 3){
                    if (!it.productDetail?.endOverDate.isNullOrEmpty()) {
                        try {
                            val date = format.parse(it.productDetail?.endOverDate)
                            findViewById<TextView>(R.id.mTvDate5).text = DateUtils.format(date.time, "MM/dd")
                            findViewById<TextView>(R.id.mTvTime5).text = DateUtils.format(date.time, "HH:mm")
                        } catch (e: Exception) {

                        }
                    }
                }
                
                // 详情介绍
                var introduceContent = it.productInfo?.introduce
                // Wraps the introduction HTML in a body with zero margin and padding, so it sits
                // flush with the WebView edges.
                introduceContent = "<html><body style='margin:0;padding:0'>${introduceContent}</body></html>"
                // Gives every image tag a 100% max width with auto height, so wide images scale
                // down to the view. The match is case-sensitive and only rewrites a lowercase
                // "<img".
                introduceContent = introduceContent.replace("<img", "<img style=\"max-width:100%;height:auto\"")
                val webView = findViewById<WebView>(R.id.mWvContent)
                // Loads the HTML as a string with a null base URL, so relative links in it have no
                // base to resolve against.
                webView.loadDataWithBaseURL(null, introduceContent, "text/html", "utf-8", null)

                // 认购流程
                val processList = it.processList
                // Each list section below is hidden when its data is null or empty; otherwise it
                // gets a fresh adapter on its RecyclerView.
                if(processList.isNullOrEmpty()){
                    findViewById<LinearLayout>(R.id.mLayoutSubscriptionProcess).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.mLayoutSubscriptionProcess).visibility = View.VISIBLE
                    val recyclerView = findViewById<RecyclerView>(R.id.mLvSubscriptionProcess)
                    recyclerView.initLinearLayoutManager().setNestedScrollingDisabled().adapter = ProductDetailSubscriptionProcessAdapter(mContext,processList)
                }

                // 常见问题
                val questionList = it.questionList
                if(questionList.isNullOrEmpty()){
                    findViewById<LinearLayout>(R.id.mLayouteProductProblem).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.mLayouteProductProblem).visibility = View.VISIBLE
                    val recyclerView = findViewById<RecyclerView>(R.id.mLvProductProblem)
                    val decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                        override fun getRect(position: Int): Rect {
                            // Gives each question item a 12dp top offset through the divider
                            // decoration.
                            return Rect(0, dp2px(mContext, 12F), 0, 0)
                        }
                    })
                    recyclerView.initLinearLayoutManager(android.support.v7.widget.RecyclerView.VERTICAL, decoration).setNestedScrollingDisabled().adapter = ProductDetailProblemAdapter(mContext,questionList)
                }

                // 备案信息
                val recordInformation = it.productDetail?.recordInformation
                if(recordInformation.isNullOrEmpty()){
                    findViewById<LinearLayout>(R.id.mLayoutPutOnRecord).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.mLayoutPutOnRecord).visibility = View.VISIBLE
                    // The record image loads as a bitmap into BitmapTarget, which resizes it to
                    // the page width before display.
                    Glide.with(mContext).asBitmap().load(CacheKeyUrl(recordInformation)).into(
                            BitmapTarget(findViewById<ImageView>(R.id.mIvPutOnRecord))
                    )
                }

                // 附件
                val filesList = it.productInfo?.filesList
                if(filesList.isNullOrEmpty()){
                    findViewById<LinearLayout>(R.id.mLayoutEnclosure).visibility = View.GONE
                }else{
                    findViewById<LinearLayout>(R.id.mLayoutEnclosure).visibility = View.VISIBLE
                    val recyclerView = findViewById<RecyclerView>(R.id.mLvEnclosure)
                    // Null attachment entries are dropped before the list goes to the adapter.
                    recyclerView.initLinearLayoutManager().setNestedScrollingDisabled().adapter = ProductDetailEnclosureAdapter(mContext,filesList.filterNotNull().toMutableList())
                }

                // Runs only after every section is filled, so the container is revealed complete.
                findViewById<LinearLayout>(R.id.mLayoutContainer).visibility = View.VISIBLE
                // Both progress bars animate over 1000 ms. The main bar shows outstanding as
                // primary and receivable as secondary; the appointment bar sets only secondary
                // progress.
                findViewById<CustomProgressBar>(R.id.mPbProgress).animateProgress(outstandingPercent.toInt(), 1000L)
                findViewById<CustomProgressBar>(R.id.mPbProgress).animateSecondaryProgress(receivableProgressValue.toInt(), 1000L)
                findViewById<CustomProgressBar>(R.id.mPbAppointmentProgress).animateSecondaryProgress(appointmentPercent.toInt(), 1000L)
                // 下面是预约按钮的
                findViewById<Button>(R.id.mBtnAppointment).isEnabled = true
            }

        })
    }

    /**
     * Inflates one profit node and appends it to the node container. If inflate2 returns null,
     * nothing is added.
     */
    private fun inflateProfitNode(type : Int,money : String,rate : String,rateTextSize : Float,percentTextSize : Float) {
        val root = DimensionUtils.inflate2(this,R.layout.include_product_profit_node)
        if(root != null){
            val mVLeftLine = root.findViewById<View>(R.id.mVLeftLine)
            val mTvAmount = root.findViewById<TextView>(R.id.mTvAmount)
            val mTvRate = root.findViewById<TextView>(R.id.mTvRate)
            val mVDotLine = root.findViewById<View>(R.id.mVDotLine)
            // INVISIBLE keeps the first node's left-line space so all nodes stay aligned. The
            // dotted line is shown only on the last node.
            mVLeftLine.visibility = if(type == 0) View.INVISIBLE else View.VISIBLE
            mTvAmount.text = money
            mTvRate.text = rate
            mTvRate.setTextSize(TypedValue.COMPLEX_UNIT_SP,rateTextSize)
            root.findViewById<DinproMediumTextView>(R.id.mTvRatePercent).setTextSize(TypedValue.COMPLEX_UNIT_SP,percentTextSize)
            mVDotLine.visibility = if(type == 2) View.VISIBLE else View.GONE

            // Width 0 with a weight shares the container width among nodes. With 3 nodes the
            // weights are 1 : 1 : 1.2, so the last node gets 1.2 / 3.2 = 37.5%.
            val params = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, if(type == 2) 1.2f else 1f)
            findViewById<LinearLayout>(R.id.mLayoutProfitNodeContainer).addView(root,params)
        }
    }

    override fun initData() {
        // Mixed-content mode is set only on API levels above 21.
        if (Build.VERSION.SDK_INT > 21) {
            findViewById<WebView>(R.id.mWvContent).settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        // Applies the remaining WebView settings before the first load, which is started at the
        // end of this method.
        findViewById<WebView>(R.id.mWvContent).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.mWvContent).settings.blockNetworkImage = false
        // 隐藏横向滚动条
        findViewById<WebView>(R.id.mWvContent).isHorizontalScrollBarEnabled = false
        // 自适应屏幕
        findViewById<WebView>(R.id.mWvContent).settings.setLoadWithOverviewMode(true)
        findViewById<WebView>(R.id.mWvContent).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS;
        // LOAD_NO_CACHE makes the WebView skip its cache for every request.
        findViewById<WebView>(R.id.mWvContent).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        
        // The result arrives through the product content LiveData observed in initView.
        mViewModel.loadProductContent(mContext, mId)
    }

    private fun updateNodes(status: Int) {
        // Node 1 has no connecting lines, so only its color changes.
        if (status > 0) {
            findViewById<View>(R.id.mVNode1).setBackgroundResource(R.drawable.bg_product_node_blue)
        } else {
            findViewById<View>(R.id.mVNode1).setBackgroundResource(R.drawable.bg_product_node_gray)
        }

        if (status > 1) {
            findViewById<View>(R.id.mVLine1).visibility = View.VISIBLE
            findViewById<View>(R.id.mVLine2).visibility = View.VISIBLE
            findViewById<View>(R.id.mVNode2).setBackgroundResource(R.drawable.bg_product_node_blue)
        } else {
            findViewById<View>(R.id.mVLine1).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVLine2).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVNode2).setBackgroundResource(R.drawable.bg_product_node_gray)
        }
        if (status > 2) {
            findViewById<View>(R.id.mVLine3).visibility = View.VISIBLE
            findViewById<View>(R.id.mVLine4).visibility = View.VISIBLE
            findViewById<View>(R.id.mVNode3).setBackgroundResource(R.drawable.bg_product_node_blue)
        } else {
            findViewById<View>(R.id.mVLine3).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVLine4).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVNode3).setBackgroundResource(R.drawable.bg_product_node_gray)
        }

        if (status > 3) {
            findViewById<View>(R.id.mVLine5).visibility = View.VISIBLE
            findViewById<View>(R.id.mVLine6).visibility = View.VISIBLE
            findViewById<View>(R.id.mVNode4).setBackgroundResource(R.drawable.bg_product_node_blue)
        } else {
            findViewById<View>(R.id.mVLine5).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVLine6).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVNode4).setBackgroundResource(R.drawable.bg_product_node_gray)
        }

        if (status > 4) {
            findViewById<View>(R.id.mVLine7).visibility = View.VISIBLE
            findViewById<View>(R.id.mVLine8).visibility = View.VISIBLE
            findViewById<View>(R.id.mVNode5).setBackgroundResource(R.drawable.bg_product_node_blue)
        } else {
            findViewById<View>(R.id.mVLine7).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVLine8).visibility = View.INVISIBLE
            findViewById<View>(R.id.mVNode5).setBackgroundResource(R.drawable.bg_product_node_gray)
        }
    }

    // 按屏幕宽度（减去左右边距）等比缩放图片
    private class BitmapTarget(private val mIvImage : ImageView) : SimpleTarget<Bitmap>() {
        /**
         * The target width is the screen width minus 32dp, and the height keeps the bitmap's
         * aspect ratio. Example: a 1080 px screen at density 3 loses 96 px, giving 984; a 600×400
         * bitmap then becomes 984×656.
         */
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val context = mIvImage.context
            val width = DimensionUtils.getScreenWidth(context).toFloat() - DimensionUtils.dp2px(context, 32f)
            val height = resource.height * width / resource.width
            mIvImage.setImageBitmap(Bitmap.createScaledBitmap(resource, width.toInt(), height.toInt(), false))
        }
    }

    /**
     * Uses whatever content the LiveData currently holds. Before the first load completes, the
     * value is null and the click does nothing.
     */
    fun onAppointmentClick(v: View) {
        mViewModel.getProductContent().value?.let {
            ProductAppointmentActivity.start(mActivity, it)
        }
    }

    /**
     * Closes this screen.
     */
    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model after the activity's own teardown has run.
        mViewModel.clear()
    }

    companion object {
        /**
         * Puts the id under "id", the key read back by mId.
         */
        fun start(activity: AppCompatActivity, id: Int?) {
            activity.startActivity(
                    Intent(activity, ProductDetailActivity::class.java)
                            .putExtra("id", id)
            )
        }
    }
}
