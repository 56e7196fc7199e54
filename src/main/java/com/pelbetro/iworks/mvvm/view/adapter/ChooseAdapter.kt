/*
 * Shows KeyMapBean entries as a single-choice list, where the row whose code equals the current
 * selection gets blue text and a visible check icon. A tap makes the tapped bean the selection,
 * rebinds every row so the mark moves, and then hands the bean to the hosting ChooseActivity
 * through returnSelected.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.activity.ChooseActivity
import kotlinx.android.synthetic.main.listitem_choose.view.*

class ChooseAdapter(context: Context, list: List<KeyMapBean>?, private var selectedBean: KeyMapBean?) : BaseAdapter<KeyMapBean>(context, list)  {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_choose, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.mTvName.text = bean.codeName
            // Rows are matched by code, not by object identity, so a selection passed in from
            // elsewhere still marks the row with the same code; with a null selection the right
            // side is null and only a bean whose code is null would match.
            itemView.mTvName.setTextColor(DimensionUtils.getColor(context, if (bean.code == selectedBean?.code) R.color.color_blue else R.color.color_text_1))

            itemView.mIvSelected.visibility = if (bean.code == selectedBean?.code) View.VISIBLE else View.GONE

            itemView.setOnClickListener{
                selectedBean = bean
                // Rebinding the whole list is what clears the mark on the row chosen before, since
                // only the tapped row's listener runs.
                notifyDataSetChanged()
                (mActivity as ChooseActivity).returnSelected(bean)
            }
        }
    }
}
