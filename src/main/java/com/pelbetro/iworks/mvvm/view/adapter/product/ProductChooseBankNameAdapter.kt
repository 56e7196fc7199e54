/*
 * Shows head bank names as a single-choice list. The list is seeded with the selection passed to
 * the constructor, so an earlier choice is already highlighted on first display. The matching row
 * turns blue and shows its check icon. A tap moves the selection and passes the bean back to the
 * host activity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.BankNameBean
import com.pelbetro.iworks.mvvm.view.activity.product.ChooseBankNameActivity

class ProductChooseBankNameAdapter(context: Context, list: MutableList<BankNameBean>?, selectedBankName: BankNameBean?) : BaseAdapter<BankNameBean>(context, list) {

    /**
     * Rows are matched by headBank string. While the selection is null, any row whose headBank is
     * null also counts as selected.
     */
    private var selectedBankName:BankNameBean? = selectedBankName

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_product_choose_bank_name, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.headBank
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(
                getColor(context, 
                    if (bean.headBank ==  selectedBankName?.headBank) R.color.color_blue else R.color.color_text_1
                )
            )
            itemView.findViewById<ImageView>(R.id.mIvSelected).visibility = if (bean.headBank ==  selectedBankName?.headBank) View.VISIBLE else View.GONE
            // The adapter rebinds every row before calling selectBank. The host must be a
            // ChooseBankNameActivity, or the cast throws ClassCastException.
            itemView.setOnClickListener {
                selectedBankName = bean
                notifyDataSetChanged()
                (mActivity as ChooseBankNameActivity).selectBank(bean)
            }
        }
    }

}
