/*
 * Lists plain strings for ListDialog. Each row shows its string. A tap passes the row's position
 * and string to the listener set through setListener, and does nothing while no listener is set.
 */
package com.pelbetro.iworks.mvvm.view.adapter.dialog

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.dialog.ListDialog

class DialogListAdapter(context: Context, list: List<String>?) :
        BaseAdapter<String>(context, list) {

    /**
     * Stays null until setListener is called; taps before that are dropped.
     */
    private var listener: ListDialog.OnItemClickListener? = null


    fun setListener(listener: ListDialog.OnItemClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val s = getItem(position)

        // A null string leaves the row's earlier text in place.
        if (s != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = s
        }

        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null item at this position throws on the !! before the listener runs.
                listener?.onItemClick(position, getItem(position)!!)
            }
        })
    }

    /**
     * The row is inflated from listitem_dialog_list without attaching it to the parent; a null
     * from inflate3 throws here.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_dialog_list, parent, false)!!)

}
