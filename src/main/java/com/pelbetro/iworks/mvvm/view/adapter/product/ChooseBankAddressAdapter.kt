/*
 * Lists bank branches and shows each branch name with every occurrence of the current search
 * keyword wrapped in blue font markup. A tap on a row returns that entry to the host activity as a
 * result and finishes it. setSearchText only stores the keyword and does not refresh the list, so
 * rows keep their old highlighting until the caller rebinds them.
 */
package com.pelbetro.iworks.mvvm.view.adapter.product

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.BankUnionBean

class ChooseBankAddressAdapter(context: Context, list: MutableList<BankUnionBean>?) : BaseAdapter<BankUnionBean>(context, list) {
    /**
     * A null or empty keyword turns highlighting off, and names are then shown as plain text.
     */
    private var searchText: String? = null

    // 将文本中的搜索关键词标为蓝色
    private fun highlightKeyword(text: String?): Spanned {
        searchText?.let { keyword ->
            if (keyword.isNotEmpty() && text != null && text.isNotEmpty()) {
                // The match is literal and case-sensitive. For example, the name "ABC Bank ABC"
                // with keyword "ABC" gets two blue spans. The whole name is then parsed as HTML,
                // not just the keyword.
                val highlightedText = text.replace(keyword, "<font color='#007BFF'>$searchText</font>")
                return Html.fromHtml(highlightedText)
            }
        }
        // Used when there is no keyword or no text; a null name becomes an empty span.
        return SpannableString(text ?: "")
    }

    fun setSearchText(text: String?) {
        this.searchText = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(inflate3(context, R.layout.listitem_product_choose_bank_address, parent, false)!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        getItem(position)?.let { bean ->
            itemView.findViewById<TextView>(R.id.mTvName).text = highlightKeyword(bean.branchBank)
            itemView.setOnClickListener {
                // The chosen bean is returned under the "selected" extra; the Intent API requires
                // BankUnionBean to be Serializable or Parcelable.
                mActivity?.setResult(Activity.RESULT_OK, Intent().putExtra("selected", bean))
                mActivity?.finish()
            }
        }
    }

}
