/*
 * Shows one folder level of the network disk so the user can choose where to move an item. The
 * arguments carry the breadcrumb trail, the folder to show and the ids of the item being moved.
 * initView builds the crumb, folder and file lists and asks the view model for the folder's
 * contents. The diskInfo observer in initData then fills both lists from that result plus locally
 * cached files. Opening a subfolder pushes a fresh MoveFragment onto MoveActivity with a longer
 * crumb trail, so each folder level is its own fragment.
 */
package com.pelbetro.iworks.mvvm.view.fragment.network_disk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.bean.network_disk.FolderBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.FolderFileManager
import com.pelbetro.iworks.mvvm.view.activity.network_disk.MoveActivity
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.CrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.MoveFileAdapter
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.MoveFolderAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NetworkDiskViewModel
import kotlinx.android.synthetic.main.fragment_network_disk_move.*

class MoveFragment : BaseFragment() {

    companion object {
        /**
         * Each null id is stored as 0, so a null id and an id of 0 look the same to the new
         * fragment; for example, a null currentFolderId is later read back as mId = 0.
         */
        fun newInstance(crumbs: List<String>, currentFolderId: Int?, oldFolderId: Int?, folderId: Int?, fileId: Int?): MoveFragment {
            val fragment = MoveFragment()
            val bundle = Bundle()
            bundle.putStringArray("crumbs", crumbs.toTypedArray())
            bundle.putInt("id", if (currentFolderId == null) 0 else currentFolderId)
            bundle.putInt("oldFolderId", if (oldFolderId == null) 0 else oldFolderId)
            bundle.putInt("folderId", if (folderId == null) 0 else folderId)
            bundle.putInt("fileId", if (fileId == null) 0 else fileId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // The view model is scoped to this fragment, so each folder level keeps its own diskInfo.
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NetworkDiskViewModel::class.java) }
    private val mCrumbs by lazy { arguments!!.getStringArray("crumbs") }
    private val mId by lazy { arguments!!.getInt("id", 0) }
    private val mOldFolderId by lazy { arguments!!.getInt("oldFolderId", 0) }
    private val mFolderId by lazy { arguments!!.getInt("folderId", 0) }
    private val mFileId by lazy { arguments!!.getInt("fileId", 0) }
    private var folderList: MutableList<FolderBean> = arrayListOf()
    private var fileList: MutableList<FileBean> = arrayListOf()
    // Both adapters hold the same list instances that initData clears and refills in place, which
    // is why the list fields must never be reassigned.
    private val mFolderAdapter by lazy { MoveFolderAdapter(mContext, this, mOldFolderId, mFolderId, folderList) }
    private val mFileAdapter by lazy { MoveFileAdapter(mContext, fileList) }

    override fun getLayoutId(): Int = R.layout.fragment_network_disk_move

    override fun initData() {
        mViewModel.diskInfo.observe(this, Observer {
            it?.let {
                // Files cached for this folder count as content even when the server returns
                // nothing, which keeps the no-data view hidden.
                val cacheFiles = FolderFileManager.getInstance().getFiles(it.currentFolderId)

                if (it.folderList.isNullOrEmpty() && it.fileList.isNullOrEmpty() && cacheFiles.isNullOrEmpty()) {
                    mLayoutContent.visibility = View.GONE
                    mLayoutNoData.visibility = View.VISIBLE
                } else {
                    mLayoutContent.visibility = View.VISIBLE
                    mLayoutNoData.visibility = View.GONE

                    // The lists are cleared first so each new diskInfo value replaces the old
                    // contents instead of adding to them.
                    folderList.run {
                        clear()
                        addAll(it.folderList)
                    }
                    mFolderAdapter.notifyDataSetChanged()

                    fileList.run {
                        clear()
                        addAll(it.fileList)
                        // Cached files are appended after the server files, so they always appear
                        // at the end of the list.
                        addAll(cacheFiles)
                    }
                    mFileAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    override fun initView() {
        // A top-level fragment gets an empty crumb array, so its crumb bar is hidden.
        if (mCrumbs.isNullOrEmpty()) {
            mLvCrumbs.visibility = View.GONE
        } else {
            mLvCrumbs.visibility = View.VISIBLE
        }
        mLvCrumbs.initLinearLayoutManager(LinearLayoutManager.HORIZONTAL).setNestedScrollingDisabled().run {
            adapter = CrumbsAdapter(this@MoveFragment.mContext, mCrumbs.toMutableList())
        }
        mLvCrumbs.scrollToPosition(mCrumbs.size - 1)

        mLvFolder.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mFolderAdapter
        mLvFile.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mFileAdapter

        // Nothing is fetched when no user is signed in, and the lists stay empty.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.fetchDisk(mContext, it.id, mId, 0, 0)
        }
    }

    fun openSubFolder(folderId: Int?, folderName: String) {
        val newCrumbs = mCrumbs.toMutableList()
        // When the parent has no crumbs, a root label is added first; for example, an empty trail
        // becomes [root, folderName].
        if (newCrumbs.isEmpty()) newCrumbs.add("根目录")
        newCrumbs.add(folderName)

        val fragment = newInstance(newCrumbs, folderId, mOldFolderId, mFolderId, mFileId)
        (mActivity as MoveActivity).pushFragment(fragment)
    }

    // Once diskInfo has loaded, this returns the folder id the server reports; before that, it
    // returns the id from the arguments, which is 0 at the top level.
    val currentFolderId: Int? get() {
        val diskInfo = mViewModel.diskInfo.value
        return if (diskInfo != null) diskInfo.currentFolderId else mId
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }
}
