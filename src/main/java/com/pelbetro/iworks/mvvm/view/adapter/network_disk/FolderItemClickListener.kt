/*
 * Opens the tapped folder in the fragment by passing its id and its name, sending an empty string
 * when the name is null.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.view.View

import com.pelbetro.iworks.bean.network_disk.FolderBean

internal class FolderItemClickListener(private val bean: FolderBean, private val itemView: View, private val adapter: FolderAdapter, private val pos: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        adapter.mFragment.openSubFolder(bean.id, bean.name.orEmpty())
    }

}
