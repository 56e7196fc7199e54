/*
 * Binds ClueBean items into RecyclerView rows that show an avatar, a name, a formatted creation
 * time and the latest follow-up text. Each bind attaches two new listeners. The call icon opens
 * the dialer with the bean's phone and then asks the hosting ClueActivity to update that clue.
 * Tapping the row opens DetailActivity for the clue. The call path only works when the adapter's
 * mActivity is a ClueActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.clue

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueBean
import com.pelbetro.iworks.mvvm.view.activity.clue.ClueActivity
import com.pelbetro.iworks.mvvm.view.activity.clue.DetailActivity
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_clue.view.*

class ClueAdapter :BaseAdapter<ClueBean>{
    constructor(context: Context, models: List<ClueBean>?) : super(
        context,
        models
    )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val rootView = (holder as BaseAdapter.ItemViewHolder).itemView
        val model = getItem(position)
        // A null item skips binding entirely, so the row keeps its previous content and listeners.
        if (model == null) {
            return
        }
        rootView.mLayoutAvatar.setAvatar(model.handImgUrl, model.name, textSize = 15f)
        rootView.mTvName.text = model.name
        // A null createTime is passed to the formatter as 0.
        rootView.mTvTime.text = ShareHelper.formatMessageTime(model.createTime ?: 0)
        rootView.mTvContent.text = model.lastFollow
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same
        // whether or not a phone exists; both null and empty count as no phone.
        rootView.mIvCall.visibility = if (!model.phone.isNullOrEmpty()) View.VISIBLE else View.INVISIBLE
        // Listeners are replaced on every bind, so a recycled row always acts on the bean now at
        // this position.
        rootView.mIvCall.setOnClickListener(DialClickListener(model, rootView, this, position))
        rootView.setOnClickListener(DetailClickListener(model, rootView, this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val item = ItemViewHolder(
            DimensionUtils.inflate3(
                context,
                R.layout.listitem_clue, parent, false
            )!!
        )
        return item
    }

    private class DialClickListener(
        private val bean: ClueBean,
        private val itemView: View,
        private val adapter: ClueAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // ACTION_DIAL only fills in the number, and the user still places the call; the clue
            // update runs after the dialer is launched.
            adapter.context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${bean.phone}")))
            (adapter.mActivity as ClueActivity).updateClue(bean.clueId)
        }
    }

    private class DetailClickListener(
        private val bean: ClueBean,
        private val itemView: View,
        private val adapter: ClueAdapter,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The trailing 0 is passed through unchanged to DetailActivity.start, and mActivity
            // must be non-null here.
            DetailActivity.start(adapter.mActivity!!, bean.clueId, 0)
        }

    }
}
