/*
 * Shows customer tags as toggleable labels and keeps a multi-selection in a list held by the
 * adapter. Binding paints a label blue with white text when its bean is in that list, and gray
 * with color_text_3 text otherwise. Tapping a label adds or removes its bean, rebinds every row
 * and then calls search() on the hosting CustomerActivity. getSelectedTags hands out the live list
 * itself, so later taps change what a caller already holds.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerTagBean
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerActivity

class CustomerLabelAdapter(context: Context, list: List<CustomerTagBean>?) :
        BaseAdapter<CustomerTagBean>(context, list) {

    /**
     * Membership is tested with contains and remove, so it follows CustomerTagBean's equals and
     * not object identity.
     */
    private val selectedTags = mutableListOf<CustomerTagBean>()

    fun getSelectedTags() = selectedTags

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)

        if (bean != null) {
            // The selected check runs again for the text color below, so the background and the
            // text color stay in step.
            itemView.findViewById<TextView>(R.id.mTvLabel).setBackgroundResource(if (selectedTags.contains(bean))
                R.drawable.bg_customer_label_blue else R.drawable.bg_customer_label_gray)

            itemView.findViewById<TextView>(R.id.mTvLabel).setTextColor(DimensionUtils.getColor(context, if (selectedTags.contains(bean)) R.color.white else R.color.color_text_3))

            itemView.findViewById<TextView>(R.id.mTvLabel).text = bean.name

            // A new listener is made on every bind, carrying the bean and this adapter so the tap
            // can change the shared selection.
            itemView.findViewById<TextView>(R.id.mTvLabel).setOnClickListener(LabelClickListener(bean, itemView, this, position))

        }

    }

    private class LabelClickListener(private val bean: CustomerTagBean,
                                     private val itemView: View,
                                     private val adapter: CustomerLabelAdapter,
                                     private val position: Int) : View.OnClickListener {

        /**
         * Toggles membership; with selection [A], tapping B gives [A, B] and tapping A then gives
         * [B]. After the change, the host activity must be a CustomerActivity for the search()
         * call.
         */
        override fun onClick(v: View?) {
            if (adapter.selectedTags.contains(bean)) {
                adapter.selectedTags.remove(bean)
            } else {
                adapter.selectedTags.add(bean)
            }
            // Colors are computed only in onBindViewHolder, so every row is rebound to show the
            // new selection.
            adapter.notifyDataSetChanged()

            (adapter.mActivity as CustomerActivity).search()
        }
    }

    /**
     * The row is inflated without attaching it to the parent; a null from inflate3 throws here.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_customer_label, parent, false)!!)
}
