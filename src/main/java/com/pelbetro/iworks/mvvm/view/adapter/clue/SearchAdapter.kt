/*
 * Binds clue search results into rows of listitem_clue and highlights the search keyword in each
 * name. onCreateViewHolder inflates the row, and onBindViewHolder fills the avatar, name, time,
 * last follow-up text and call icon. It also wires two taps: the call icon opens the dialer with
 * the item's phone, and the whole row opens DetailActivity for the clue. The keyword is fixed at
 * construction and is read again on every bind.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueBean
import com.pelbetro.iworks.mvvm.view.activity.clue.DetailActivity
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.AvatarLayout

class SearchAdapter(context: Context, private var keyword: String?, list: List<ClueBean>?) : BaseAdapter<ClueBean>(context, list) {

    /**
     * Wraps each exact, case-sensitive occurrence of the keyword in a colored font tag and parses
     * the result as HTML. A null or empty keyword skips parsing and returns the text as a
     * SpannableString, with a null text turned into an empty string. Example: keyword "an" and
     * name "Jan" gives a plain "J" followed by a colored "an".
     */
    private fun highlightKeyword(s: String?): Spanned {
        if (keyword == null || keyword!!.isEmpty()) {
            return SpannableString(s ?: "")
        }
        val source = s?.replace(keyword!!, "<font color='#007BFF'>$keyword</font>")
        return Html.fromHtml(source)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on every holder coming from onCreateViewHolder below, which returns an
        // ItemViewHolder.
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val data: ClueBean? = getItem(position)
        // A null item leaves the row's views and listeners as they were from its previous binding.
        if (data != null) {
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(url = data.handImgUrl, name = data.name,
                    textSize = 15f)
            itemView.findViewById<TextView>(R.id.mTvName).text = highlightKeyword(data.name)
            // A missing createTime is passed to the formatter as 0.
            itemView.findViewById<TextView>(R.id.mTvTime).text = ShareHelper.formatMessageTime(data.createTime?: 0)
            itemView.findViewById<TextView>(R.id.mTvContent).text = data.lastFollow
            // INVISIBLE rather than GONE keeps the icon's space in the row layout when there is no
            // phone.
            itemView.findViewById<ImageView>(R.id.mIvCall).visibility = if (data.phone.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            itemView.findViewById<ImageView>(R.id.mIvCall).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phone)))
                }
            })
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    DetailActivity.start(mActivity!!, data.clueId, 0)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_clue, parent, false)!!)
    }
}
