/*
 * Backs ChooseDialog with a single-choice list. The row whose code equals selectedItem's code gets
 * blue text and a visible check icon; other rows get color_text_1 text and a hidden icon. A tap
 * only forwards the position and item to the listener from setListener. The adapter never changes
 * its own selection, so the caller must call setSelectedItem for the highlight to move.
 */
package com.pelbetro.iworks.mvvm.view.adapter.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.dialog.ChooseDialog

class DialogChooseAdapter(context: Context, list: List<KeyMapBean>?) :
        BaseAdapter<KeyMapBean>(context, list) {

    /**
     * Compared by code, so a different instance with the same code still shows as selected; null
     * means no row is highlighted.
     */
    private var selectedItem: KeyMapBean? = null

    private var listener: ChooseDialog.OnItemClickListener? = null

    fun setSelectedItem(item: KeyMapBean?) {
        this.selectedItem = item
        // Redraws all rows, since the highlight is computed only while binding.
        notifyDataSetChanged()
    }

    fun setListener(listener: ChooseDialog.OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = getItem(position)

        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.codeName
            itemView.findViewById<TextView>(R.id.mTvName).setTextColor(DimensionUtils.getColor(context,
                    if (bean.code == selectedItem?.code) R.color.color_blue else R.color.color_text_1))

            // GONE rather than INVISIBLE, so unselected rows keep no space for the icon.
            itemView.findViewById<ImageView>(R.id.mIvSelected).setVisibility(if (bean.code == selectedItem?.code) View.VISIBLE else View.GONE)
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With no listener the tap is ignored; a null item at this position throws on the
                // !!.
                listener?.onItemClick(position, getItem(position)!!)
            }
        })
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_dialog_choose, parent, false)!!)

}
