/*
 * Lists customers grouped by initial, with a letter header on the first row of each group. Search
 * matches are highlighted in the name and phone number, and a star appears when an ID card is
 * present. mMap maps each initial to the position of its first row and must stay in step with the
 * list. A click returns the customer to the calling activity in select mode, or otherwise opens
 * the customer's detail screen.
 */
package com.pelbetro.iworks.mvvm.view.adapter.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerBean
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerDetailActivity
import kotlinx.android.synthetic.main.listitem_customer.view.*

class CustomerAdapter(context: Context, private val selectMode: Boolean,
                      private val mMap: MutableMap<String, Int>,
                      list: MutableList<CustomerBean>?)
    : BaseAdapter<CustomerBean>(context, list) {
    // This is read by highlightKeyword at bind time, so a change shows only when rows are bound
    // again.
    private var searchKeyword: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_customer, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ItemViewHolder
        val itemView = holder.itemView
        val bean = getItem(position)
        if (null != bean) {
            // the letter header is shown only on the first item of each initial
            val isContains = mMap.containsKey(bean.initial)
            // For example, if mMap["B"] is 4, row 4 shows the B header and rows 5 onward in that
            // group do not.
            val isFirst = isContains && mMap[bean.initial] == position
            // The separator sits above each header except at position 0, so the list never starts
            // with a line.
            itemView.mVLine.visibility = if (position == 0 || !isFirst) View.GONE else View.VISIBLE
            itemView.mTvLetter.visibility = if (isFirst) View.VISIBLE else View.GONE
            itemView.mTvLetter.text = bean.initial
            itemView.mLayoutAvatar.setAvatar(bean.avatar, bean.customerName, null, 15f, 0f, true)
            itemView.mTvName.text = highlightKeyword(bean.customerName)
            itemView.mTvPhone.text = highlightKeyword(bean.phone)
            itemView.mIvStar.visibility = if (bean.idcard.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                if (isSelectMode()) {
                    // The whole bean goes back as the "customer" extra together with RESULT_OK,
                    // and the activity then closes.
                    mActivity?.setResult(Activity.RESULT_OK, Intent().putExtra("customer", bean))
                    mActivity?.finish()
                } else {
                    CustomerDetailActivity.start(mActivity!!, bean.id, 0)
                }
            }
        }
    }

    private fun highlightKeyword(s: String?): Spanned {
        if (!searchKeyword.isNullOrEmpty() && !s.isNullOrEmpty()) {
            val keyword = searchKeyword
            // Replacement is case-sensitive and wraps every occurrence. With keyword "13", the
            // text "13813" gets two colored spans.
            return Html.fromHtml(s!!.replace(keyword!!, "<font color='#007BFF'>$keyword</font>", false))
        }
        // Without a keyword or text, the value is returned unstyled, and null becomes an empty
        // string.
        return SpannableString(s ?: "")
    }

    fun setSearchKeyword(searchKeyword: String?) {
        // No redraw happens here, so the caller must refresh the list for highlights to update.
        this.searchKeyword = searchKeyword
    }

    fun isSelectMode() = selectMode
}
