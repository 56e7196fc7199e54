/*
 * Lists folders as targets for a move. The row whose id equals currentId shows the shadow layout.
 * MoveFolderItemClickListener ignores clicks on that row, so the current folder is marked and
 * cannot be opened. Other rows open their subfolder through the MoveFragment.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FolderBean
import com.pelbetro.iworks.mvvm.view.fragment.network_disk.MoveFragment
import kotlinx.android.synthetic.main.listitem_network_disk_move_folder.view.*

class MoveFolderAdapter(context: Context, val mFragment: MoveFragment, private val parentId: Int?, val currentId: Int?, list: MutableList<FolderBean>?) : BaseAdapter<FolderBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position) ?: return
        itemView.mTvName.text = bean.name
        // Kotlin's == on Int? treats two nulls as equal, so a null currentId shades every folder
        // whose id is also null.
        itemView.mLayoutShadow.visibility = if (currentId == bean.id) View.VISIBLE else View.GONE

        itemView.setOnClickListener(MoveFolderItemClickListener(bean, itemView, this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_network_disk_move_folder, parent, false)
        return ItemViewHolder(view!!)
    }

}
