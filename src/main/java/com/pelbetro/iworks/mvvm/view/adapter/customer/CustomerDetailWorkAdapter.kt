/*
 * Binds one row for each non-null string in the list and fills every text field with fixed values
 * instead of values from the string. Tapping a row opens CustomerDetailAddWorkActivity with the
 * same fixed name and description, the years "2011" and "2020", and the number 3. The editable
 * flag passed to the constructor is kept in a private field.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerDetailAddWorkActivity

class CustomerDetailWorkAdapter(context: Context, list: List<String>, private var editable: Boolean)
    : BaseAdapter<String>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)
        // Rows for null entries are left as they were when recycled.
        if (null == bean) {
            return
        }

        // Every row shows this same company name and description, and the date and post fields are
        // always empty.
        itemView.findViewById<TextView>(R.id.mTvName).text = "即刻回音科技信息有限公司"
        itemView.findViewById<TextView>(R.id.mTvDate).text = ""
        itemView.findViewById<TextView>(R.id.mTvPost).text = ""
        itemView.findViewById<TextView>(R.id.mTvContent).text = "担任产品设计师期间对于公司的主要贡献在于一定程度上提升了产品质量和用户认可度"

        itemView.setOnClickListener {
            CustomerDetailAddWorkActivity.start(mActivity!!, "即刻回音科技信息有限公司", "", "2011", "2020", "担任产品设计师期间对于公司的主要贡献在于一定程度上提升了产品质量和用户认可度", 3)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Rows are inflated without being attached, so RecyclerView adds each view itself while
        // the parent still supplies layout params.
        return ItemViewHolder(inflate3(context, R.layout.listitem_customer_detail_work, parent, false)!!)
    }
}
