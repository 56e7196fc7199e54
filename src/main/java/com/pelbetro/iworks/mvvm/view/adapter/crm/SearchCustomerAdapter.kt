/*
 * Shows search result rows whose name and company text go through highlightKeyword, which colors
 * each match of the stored keyword. A tap opens CustomerDetailActivity. setSearchKeyword only
 * stores the keyword, so rows that are already bound keep their old highlighting until they are
 * bound again.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.crm.CustomerDetailActivity
import kotlinx.android.synthetic.main.listitem_crm_search_customer.view.*

class SearchCustomerAdapter : BaseAdapter<String> {

    // A null or empty value turns highlighting off.
    private var mSearch: String? = null

    constructor(context: Context, list: List<String>) : super(context, list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(
            context,
            R.layout.listitem_crm_search_customer,
            parent,
            false
        )
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = (holder as ItemViewHolder).itemView
        val model = getItem(position)
        if (model != null) {
            //{{--头像--}}
            view.mLayoutAvatar.setAvatar(null, "")
            //{{--姓名--}}
            view.mTvName.text = highlightKeyword("")
            //{{--公司--}}
            view.mTvCompany.text = highlightKeyword("示例企业")
            //{{--点击事件--}}
            view.setOnClickListener {
                CustomerDetailActivity.start(mActivity!!)
            }
        }
    }

    // Uses case-sensitive String.replace, which wraps every occurrence in a font tag, then parses
    // the result as HTML. For example, keyword "ab" on "xaby" becomes "x", then a colored "ab",
    // then "y".
    private fun highlightKeyword(text: String): Spanned {
        // Returns plain text in a SpannableString so both branches return a Spanned.
        if (mSearch.isNullOrEmpty()) {
            return SpannableString(text)
        }
        val replacedText = text.replace(
            mSearch!!,
            "<font color='#007BFF'>" + mSearch + "</font>"
        )
        return Html.fromHtml(replacedText)
    }

    // Does not refresh the list, so the caller has to trigger a rebind to see the change.
    fun setSearchKeyword(search: String) {
        this.mSearch = search
    }
}
