/*
 * Binds each product row from its bean: name, optional type tag, one or two rate figures, term,
 * minimum investment, a two-layer funding progress bar, and remaining and total amounts. Every
 * bind sets each view explicitly, including visibility, because recycled rows keep the state of
 * their previous item. Both progress animations restart on each bind, and a tap opens the product
 * detail for the bean's id.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductItemBean
import com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.CustomProgressBar
import com.pelbetro.iworks.widget.DinproMediumTextView

class ProductAdapter(context: Context, list: MutableList<ProductItemBean>?) : BaseAdapter<ProductItemBean>(context, list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_product, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.projectName
            // Visibility is set in both branches so a recycled row never shows a stale tag.
            if (bean.typeText.isNullOrEmpty()){
                itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.GONE
            }else{
                itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.mTvTag).text = bean.typeText
            }
            // A range such as "5%~8%" gives "5" and "8" and shows the second figure. A single "6%"
            // gives "6" with the second figure hidden. A null rate shows "0.0". An empty string
            // splits to one empty part, so the first figure shows blank. Any parts after the
            // second are ignored.
            val split = bean.rate?.split("~")
            val mTvProfit = itemView.findViewById<DinproMediumTextView>(R.id.mTvProfit)
            val mTvOtherProfit = itemView.findViewById<DinproMediumTextView>(R.id.mTvOtherProfit)
            val mLayoutOtherProfit = itemView.findViewById<LinearLayout>(R.id.mLayoutOtherProfit)
            if (split.isNullOrEmpty()){
                mTvProfit.text = "0.0"
                mTvOtherProfit.text = "0.0"
                mLayoutOtherProfit.visibility = View.GONE
            }else if (split.size != 1){
                mTvProfit.text = split[0].replace("%", "")
                mTvOtherProfit.text = split[1].replace("%", "")
                mLayoutOtherProfit.visibility = View.VISIBLE
            }else {
                mTvProfit.text = split[0].replace("%", "")
                mTvOtherProfit.text = "0.0"
                mLayoutOtherProfit.visibility = View.GONE
            }
            // The term index maps to months as term×3+3, so null or 0 gives 3 months and 2 gives 9
            // months.
            itemView.findViewById<TextView>(R.id.mTvTerm).text = "投资期限 ${(bean.term ?: 0) * 3 + 3}个月"
            itemView.findViewById<TextView>(R.id.mTvInitialInvestmentAmount).text = "起投金额 ${ShareHelper.formatCount(bean.investmentMoneyZc?:0)}元"
            // 进度
            var precent = (bean.one ?: 0).toFloat() / (bean.projectAmount ?: 0) * 100
            // The primary bar is one/projectAmount and the secondary bar is
            // (one+two)/projectAmount, as percentages. For example, one=250, two=250 and
            // amount=1000 give 25 and 50. Float division means a zero or missing amount yields
            // Infinity, which is capped to 100, or NaN for 0/0, which fails every check and
            // becomes 0 in toInt.
            var precent2 = ((bean.one ?: 0).toFloat() + (bean.two ?: 0)) / (bean.projectAmount ?: 0) * 100
            // Values between 0 and 1 are raised to 1 so a tiny nonzero share does not truncate to
            // an empty bar. Values above 100 are capped. Negative values pass through unchanged.
            if (precent > 0 && precent < 1) {
                precent = 1f
            } else if (precent > 100) {
                precent = 100f
            }
            if (precent2 > 0 && precent2 < 1) {
                precent2 = 1f
            } else if (precent2 > 100) {
                precent2 = 100f
            }

            // toInt truncates, so 25.9 animates to 25 over 1000 ms.
            itemView.findViewById<CustomProgressBar>(R.id.mPbProgress).animateProgress(precent.toInt(), 1_000)
            itemView.findViewById<CustomProgressBar>(R.id.mPbProgress).animateSecondaryProgress(precent2.toInt(), 1_000)

            // The remaining amount shows bean.one, with negative values shown as 0.
            itemView.findViewById<TextView>(R.id.mTvAurplusAmount).text = "剩余金额: ${ShareHelper.formatCount(if ((bean.one ?: 0) >= 0) bean.one ?: 0 else 0)}元"
            itemView.findViewById<TextView>(R.id.mTvTotalAmount).text = "总金额: ${ShareHelper.formatCount(bean.projectAmount?:0)}元"

            itemView.setOnClickListener {
                ProductDetailActivity.start(mActivity, bean.id)
            }
        }
    }

}
