/*
 * Shows each folder as a row in a RecyclerView with its name, a "more" icon and a click target for
 * the whole row. Tapping the icon opens a FileOperationDialog, and the option index it returns
 * selects one of three actions. Rename and delete go to the NetworkDiskFragment given in the
 * constructor, and move starts MoveActivity. Tapping the row itself opens the folder through
 * FolderItemClickListener.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FolderBean
import com.pelbetro.iworks.mvvm.view.activity.network_disk.MoveActivity
import com.pelbetro.iworks.mvvm.view.dialog.file.FileOperationDialog
import com.pelbetro.iworks.mvvm.view.fragment.network_disk.NetworkDiskFragment
import kotlinx.android.synthetic.main.listitem_network_disk_folder.view.*

class FolderAdapter(context: Context, val mFragment: NetworkDiskFragment, list: MutableList<FolderBean>?) : BaseAdapter<FolderBean>(context, list) {

    // Holds only the most recently built dialog; each tap on the icon replaces it.
    private var dialog: FileOperationDialog? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        // A null item leaves the recycled row showing whatever it was last bound to.
        val bean = getItem(position) ?: return
        itemView.mTvName.text = bean.name

        itemView.mIvMore.setOnClickListener {
            dialog = FileOperationDialog(context, bean.name) {
                // index of the option picked in the dialog
                when (it) {
                    0 -> mFragment.showRenameFolderDialog(bean)
                    1 -> MoveActivity.start(mActivity, bean.parentId, bean.id, 0)
                    2 -> mFragment.showDeleteFolderDialog(bean)
                }
            }
            dialog?.show()
        }
        // A new listener is made on every bind and captures this bean and position.
        itemView.setOnClickListener(FolderItemClickListener(bean, itemView, this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_network_disk_folder, parent, false)
        // A null inflate result throws here.
        return ItemViewHolder(view!!)
    }

}
