/*
 * Lists people who match a search, like the people list but with the department name under each
 * person and the search term coloured inside the name. setSearch stores the term that
 * highlightText reads at bind time, so it must be set before the list is bound again for the
 * colouring to follow the current query. highlightText escapes the name, wraps each occurrence of
 * the escaped term in a blue font tag and parses the result back into a Spanned.
 */
package com.pelbetro.iworks.mvvm.view.adapter.find.organizational

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.UserDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.widget.AvatarLayout

/**
 * 组织架构-搜索
 */
@Suppress("DEPRECATION")
class OrganizationalSearchAdapter(context: Context, list: List<OrganizationalBean>?) : BaseAdapter<OrganizationalBean>(context, list) {

    /**
     * The current search term; null or empty means names are shown without highlighting.
     */
    private var mSearch: String? = null

    /**
     * This only stores the term; rows already on screen keep their old highlighting until they are
     * bound again.
     */
    fun setSearch(search: String) {
        mSearch = search
    }

    /**
     * Matching is case-sensitive and covers every occurrence: for the name "Anna" and the term
     * "n", both n's are coloured, while the term "N" colours nothing.
     */
    private fun highlightText(text: String): Spanned {
        if (mSearch.isNullOrEmpty()) return SpannableString(text)
        else {
            // Escape both texts so that markup in them is shown as plain text
            val search = TextUtils.htmlEncode(mSearch!!)
            // The term is encoded the same way as the text so it still matches after escaping; for
            // text "a<b" and term "<", both become "&lt;" and the match is coloured. A term like
            // "lt" can also match inside an entity and split it.
            val html = TextUtils.htmlEncode(text).replace(search, "<font color='#007BFF'>$search</font>")
            // fromHtml turns the escaped entities back into the original characters and the font
            // tags into colour spans. This is the deprecated one-argument form that the
            // class-level suppression covers.
            return Html.fromHtml(html)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(bean.userHeadImg, bean.userName)
            // A null userName is bound as an empty string, which highlightText returns as an empty
            // span.
            itemView.findViewById<TextView>(R.id.mTvName).text = highlightText(bean.userName ?: "")
            itemView.findViewById<TextView>(R.id.mTvDepartment).text = bean.depName
            val mLayoutStatus = itemView.findViewById<LinearLayout>(R.id.mLayoutStatus)
            if (bean.statusName.isNullOrEmpty()) {
                mLayoutStatus.visibility = View.GONE
            } else {
                mLayoutStatus.visibility = View.VISIBLE
                Glide.with(context)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.statusIcon ?: "")))
                        .into(itemView.findViewById<ImageView>(R.id.mIvStatus))
                itemView.findViewById<TextView>(R.id.mTvStatus).text = bean.statusName
            }
            itemView.findViewById<TextView>(R.id.mTvTag).visibility = if (bean.isLeader != null && bean.isLeader == 0) View.VISIBLE else View.GONE
            itemView.setOnClickListener { UserDetailActivity.start(mActivity!!, bean.id) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_find_organizational_search, parent, false)
        return BaseAdapter.ItemViewHolder(view!!)
    }
}
