/*
 * Shows contacts grouped under initial-letter headers and lets the user toggle any number of them
 * as selected. The caller passes in mMap, which maps each initial to the position of the first
 * item with that initial, and onBindViewHolder uses it to place headers and divider lines. The
 * selection lives in selectedContacts and lasts across rebinds, and each toggle reports the new
 * count to the hosting ChooseContactActivity. setKeyword only stores the keyword, so the highlight
 * changes only after rows are bound again, and the caller must trigger that refresh.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.crm.ContactBean
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseContactActivity
import com.pelbetro.iworks.widget.AvatarLayout

class ChooseContactAdapter(
        context: Context,
        private var mMap: Map<String?, Int?>,
        list: List<ContactBean>?)
    : BaseAdapter<ContactBean>(context, list) {

    /**
     * Membership is tested with contains and remove, so it follows ContactBean's equals, and any
     * item equal to a selected one shows as selected too.
     */
    private var selectedContacts = mutableListOf<ContactBean>()
    private var keyword: String? = null

    /**
     * Wraps each case-sensitive occurrence of the keyword in a colored font tag and parses the
     * result as HTML. An empty keyword or empty text skips parsing and returns the text unchanged.
     */
    private fun highlight(s: String?): Spanned {
        if (keyword.isNullOrEmpty() || s.isNullOrEmpty()) {
            return SpannableString(s ?: "")
        }
        val source = s?.replace(keyword!!, "<font color='#007BFF'>$keyword</font>")
        return Html.fromHtml(source)
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val data: ContactBean? = getItem(position)
        if (data != null) {
            val containKey = mMap.containsKey(data.pinyinInitials)
            // the letter header is shown only on the first item of each initial
            val isDisplayLetter = containKey && mMap[data.pinyinInitials] == position
            // The divider above a header is left out at position 0, so the list does not start
            // with a line. Example: with mMap {A=0, B=3}, item 0 shows only the A header, item 3
            // shows the line and the B header, and items 1 and 2 show neither.
            itemView.findViewById<View>(R.id.mVLine).visibility = if (position != 0 && isDisplayLetter) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.mTvLetter).visibility = if (isDisplayLetter) View.VISIBLE else View.GONE
            // The letter text is set even when the header is hidden, so a reused row never keeps
            // an earlier item's letter.
            itemView.findViewById<TextView>(R.id.mTvLetter).text = data.pinyinInitials
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(url = null,
                    name = data.name)
            itemView.findViewById<TextView>(R.id.mTvName).text = highlight(data.name)
            itemView.findViewById<TextView>(R.id.mTvPhone).text = highlight(data.phone)
            // The icon is set from selectedContacts on every bind because a reused row still shows
            // the previous item's icon.
            itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(
                    if (selectedContacts.contains(data)) R.drawable.ic_crm_customer_select_selected else R.drawable.ic_crm_customer_select_normal)
            itemView.findViewById<LinearLayout>(R.id.mLayoutContaier).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The tap toggles the item captured at bind time and swaps only this row's
                    // icon, with no rebinding of the list. It then passes the new selection size
                    // to the activity.
                    if (selectedContacts.contains(data)) {
                        selectedContacts.remove(data)
                        itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_crm_customer_select_normal)
                    } else {
                        selectedContacts.add(data)
                        itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_crm_customer_select_selected)
                    }
                    (mActivity as ChooseContactActivity).updateSelectedCount(selectedContacts.size)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return BaseAdapter.ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_contact, parent, false)!!)
    }

}
