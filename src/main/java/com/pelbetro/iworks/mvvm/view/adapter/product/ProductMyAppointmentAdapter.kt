/*
 * Lists the user's product appointments, showing customer, amount with its unit, product name and
 * a coloured status label. Binding formats the amount through ShareHelper.formatCount and maps the
 * integer status to a colour and a label. A row click opens the appointment detail screen for a
 * result, started from the fragment given to the constructor so the result returns to that
 * fragment.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.MyAppointmentProductItemBean
import com.pelbetro.iworks.mvvm.view.activity.product.MyAppointmentDetailActivity
import com.pelbetro.iworks.mvvm.view.fragment.product.MyAppointmentFragment
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.DinproMediumTextView

/**
 * 个人中心：产品预约
 */
class ProductMyAppointmentAdapter(
    context: Context,
    private val mFragment: MyAppointmentFragment,
    list: MutableList<MyAppointmentProductItemBean>?
) : BaseAdapter<MyAppointmentProductItemBean>(context, list) {

    /**
     * Read-only access to the constructor's fragment, used by the click listener to start the
     * detail screen.
     */
    val fragment: MyAppointmentFragment
        get() = mFragment

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // A null bespeakMoney is formatted as 0. If the formatted text contains "万", that
        // character is removed from the amount and the unit becomes "万元"; otherwise the amount
        // shows as formatted with unit "元".
        getItem(position)?.let { bean ->
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.customerName
            ShareHelper.formatCount(bean.bespeakMoney ?: 0).toString().let { str ->
                itemView.findViewById<DinproMediumTextView>(R.id.mTvMoney).text = str.replace("万", "", false)
                itemView.findViewById<TextView>(R.id.mTvUnit).text = if (str.contains("万")) "万元" else "元"
            }
            itemView.findViewById<TextView>(R.id.mTvContent).text = bean.productName
            // Colour by status: 1 blue, 2 orange, 3 and 5 red, and 4, null or any other value
            // green.
            itemView.findViewById<TextView>(R.id.mTvStatus).setTextColor(
                DimensionUtils.getColor(
                    context, when (bean.status) {
                        1 -> R.color.color_blue
                        2 -> R.color.color_orange
                        3, 5 -> R.color.color_red
                        else -> R.color.color_green
                    }
                )
            )
            // Labels follow the same codes as the colours. Any value outside 1 to 5, including
            // null, gets the label used for a successful appointment.
            itemView.findViewById<TextView>(R.id.mTvStatus).text = when (bean.status) {
                1 -> "待打款"
                2 -> "审核中"
                3 -> "审核失败"
                4 -> "投资成功"
                5 -> "投资失败"
                else -> "预约成功"
            }
            // The bean is captured at bind time, so the click opens the appointment this row
            // currently shows.
            itemView.setOnClickListener(AppointmentClickListener(bean, itemView, this, position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.listitem_product_my_appointment,
                parent,
                false
            )!!
        )
    }

    //region 点击事件
    private class AppointmentClickListener(
        private val bean: MyAppointmentProductItemBean,
        private val view: View,
        private val adapter: ProductMyAppointmentAdapter,
        private val position: Int
    ) : View.OnClickListener {
        /**
         * Passes the bean's appointmentId with request code 0, so the result arrives in the
         * fragment's onActivityResult under that code.
         */
        override fun onClick(view: View) {
                val activity = adapter.mActivity
                MyAppointmentDetailActivity.startForResultFromFragment(
                    activity,
                    adapter.fragment,
                    bean.appointmentId,
                    0
                )
        }
    }
    //endregion
}
