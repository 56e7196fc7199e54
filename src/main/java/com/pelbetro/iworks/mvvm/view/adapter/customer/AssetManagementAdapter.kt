/*
 * Binds each customer asset-management record into a list row showing product name, status label,
 * rate, invested amount, term in months and start and end dates. onCreateViewHolder inflates one
 * row layout per holder, and onBindViewHolder fills it from getItem for that position. Tapping a
 * row opens the detail screen for the record's appointmentId.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementItemBean
import com.pelbetro.iworks.mvvm.view.activity.customer.AssetManagementDetailActivity
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_customer_asset_management.view.*

class AssetManagementAdapter(context: Context, list: MutableList<CustomerAssetManagementItemBean>?)
    : BaseAdapter<CustomerAssetManagementItemBean>(context, list) {
    // The inflated view is force-unwrapped, so a null result from inflate3 throws here instead of
    // producing an empty row.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_customer_asset_management, parent, false)!!)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder builds an ItemViewHolder for every view type.
        holder as ItemViewHolder
        val itemView = holder.itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.mTvName.text = bean.productName
            // Only statuses 0 and 1 are mapped to a label text and colour.
            when (bean.status) {
                0 -> {
                    itemView.mTvStatus.text = "已投"
                    itemView.mTvStatus.setTextColor(DimensionUtils.getColor(context, R.color.color_text_4))
                }
                1 -> {
                    itemView.mTvStatus.text = "在投"
                    itemView.mTvStatus.setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                }
            }
            itemView.mTvProfit.text = bean.rate
            // The secondary profit block is hidden on every row of this list.
            itemView.mLayoutOtherProfit.visibility = View.GONE
            // A null amount is formatted as 0.
            itemView.mTvInvestmentAmount.text = "投资金额 ${ShareHelper.formatCount(bean.amountMoney?:0)}元"
            // productTerm is stored as an index of 3-month steps
            itemView.mTvTerm.text = "投资期限 ${(bean.productTerm?:0) * 3 + 3}个月"
            // Null dates are passed to DateUtils.format as timestamp 0.
            itemView.mTvStartTime.text = "投资时间: ${DateUtils.format(bean.createTime?:0, "yyyy-MM-dd")}"
            itemView.mTvEndTime.text = "结束时间: ${DateUtils.format(bean.endDate?:0, "yyyy-MM-dd")}"
            itemView.setOnClickListener {
                // mActivity is force-unwrapped, so a click needs the adapter to be attached to an
                // activity.
                AssetManagementDetailActivity.start(mActivity!!, bean.appointmentId)
            }
        }
    }
}
