/*
 * Opens a tapped folder in the move fragment unless it is the adapter's current folder, sending an
 * empty string for a null name.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.view.View

import com.pelbetro.iworks.bean.network_disk.FolderBean

internal class MoveFolderItemClickListener(private val bean: FolderBean, private val itemView: View, private val adapter: MoveFolderAdapter, private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (adapter.currentId == bean.id) return
        adapter.mFragment.openSubFolder(bean.id, bean.name.orEmpty())
    }

}
