/*
 * Shows one network-disk folder level as a breadcrumb trail, a list of subfolders and a list of
 * files, plus a used/total capacity line. Each instance reads its trail and folder id from
 * arguments set by newInstance and loads that folder through its own NetworkDiskViewModel. The two
 * lists are owned here and shared with their adapters, so every change edits them in place and
 * then notifies the adapter. Rename, delete and move results arrive as success LiveData that
 * trigger refreshData. Opening a subfolder builds a new instance with a longer trail and hands it
 * to the host NetworkDiskActivity.
 */
package com.pelbetro.iworks.mvvm.view.fragment.network_disk

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DirectoryUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.bean.network_disk.FolderBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.FolderFileManager
import com.pelbetro.iworks.mvvm.view.activity.network_disk.NetworkDiskActivity
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.CrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.FileAdapter
import com.pelbetro.iworks.mvvm.view.adapter.network_disk.FolderAdapter
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NetworkDiskViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.RecyclerView

class NetworkDiskFragment : BaseFragment() {

    /**
     * Uses this fragment as the ViewModelStoreOwner, so each stacked folder fragment gets its own
     * view model. onDestroy clears it.
     */
    private val mViewModel by lazy {
        return@lazy ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        )
            .get(NetworkDiskViewModel::class.java)
    }

    /**
     * Like mId, this assumes arguments were set by newInstance; the !! throws if the fragment was
     * built another way.
     */
    private val mCrumbs by lazy { arguments!!.getStringArray("crumbs") }

    private val mId by lazy { arguments!!.getInt("id", 0) }

    private var editTextDialog: EditTextDialog? = null

    private var textViewDialog: TextViewDialog? = null

    /**
     * Adapters hold this same list, so it is cleared and refilled rather than reassigned.
     */
    private val folderList: MutableList<FolderBean> = mutableListOf()

    private val fileList: MutableList<FileBean> = mutableListOf()

    private val mFolderAdapter by lazy { FolderAdapter(mContext, this, folderList) }

    private val mFileAdapter by lazy { FileAdapter(mContext, this, fileList) }

    companion object {

        /**
         * A null id is stored as 0, which is also the default mId reads back. The crumbs list is
         * copied into a String array.
         */
        fun newInstance(crumbs: MutableList<String>, id: Int?): NetworkDiskFragment {
            return NetworkDiskFragment().apply {
                arguments = Bundle().apply {
                    putStringArray("crumbs", crumbs.toTypedArray())
                    putInt("id", id ?: 0)
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_network_disk

    override fun initView() {
        // An empty trail hides the breadcrumb row.
        requireView().findViewById<RecyclerView>(R.id.mLvCrumbs).visibility =
                if (mCrumbs.isNullOrEmpty()) View.GONE else View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.mLvCrumbs)
            .initLinearLayoutManager(LinearLayoutManager.HORIZONTAL).setNestedScrollingDisabled().apply {
                adapter = CrumbsAdapter(mContext, mCrumbs.toMutableList())
            }
        // Scrolls to the last crumb, the current folder, e.g. trail [root, A, B] scrolls to
        // position 2.
        requireView().findViewById<RecyclerView>(R.id.mLvCrumbs).scrollToPosition(mCrumbs.size - 1)
        requireView().findViewById<RecyclerView>(R.id.mLvFolder).initLinearLayoutManager()
            .setNestedScrollingDisabled().apply { adapter = mFolderAdapter }
        requireView().findViewById<RecyclerView>(R.id.mLvFile).initLinearLayoutManager()
            .setNestedScrollingDisabled().apply { adapter = mFileAdapter }
        // Without a logged-in user value, nothing is fetched.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.fetchDisk(
                mContext, it.id, mId, 0, 0
            )
        }
    }

    override fun initData() {
        // Files that FolderFileManager tracks for the current folder are merged with the server
        // lists. The empty view is shown only when server folders, server files and those tracked
        // files are all empty.
        mViewModel.diskInfo.observe(this, Observer {
            if (it != null) {
                val list = FolderFileManager.getInstance().getFiles(it.currentFolderId)
                if (it.folderList.isNullOrEmpty() && it.fileList.isNullOrEmpty() && list.isNullOrEmpty()) {
                    folderList.clear()
                    mFolderAdapter.notifyDataSetChanged()
                    fileList.clear()
                    mFileAdapter.notifyDataSetChanged()
                    requireView().findViewById<LinearLayout>(R.id.mLayoutContent).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.mLayoutNoData).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.mLayoutContent).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.mLayoutNoData).visibility =
                        View.GONE
                    folderList.clear()
                    folderList.addAll(it.folderList)
                    mFolderAdapter.notifyDataSetChanged()
                    fileList.clear()
                    fileList.addAll(it.fileList)
                    // Tracked files go after the server's files, e.g. 3 server files plus 1
                    // tracked file give rows 0 to 3 with the tracked one last.
                    fileList.addAll(list)
                    mFileAdapter.notifyDataSetChanged()
                }
            }
        })
        mViewModel.capacityInfo.observe(this, Observer {
            if (it != null) {
                // Used space is total minus surplus, with null counted as 0, and both values are
                // multiplied by 1024 before formatting. For example, total 2048 and surplus 512
                // format 1572864 over 2097152. The same text fills both the content and no-data
                // labels.
                val text = "企业共享容量：${ShareHelper.formatFileSize(
                    ((it.totalCapacity ?: 0L) - (it.surplusCapacity ?: 0L)) * 1024
                )}/${ShareHelper.formatFileSize((it.totalCapacity ?: 0L) * 1024)}"
                requireView().findViewById<TextView>(R.id.mTvSize).text = text
                requireView().findViewById<TextView>(R.id.mTvNoDataSize).text = text
            } else {
                requireView().findViewById<TextView>(R.id.mTvSize).text = null
                requireView().findViewById<TextView>(R.id.mTvNoDataSize).text = null
            }
        })
        // Each successful operation reloads both the listing and the capacity line.
        mViewModel.moveSuccess.observe(this, Observer {
            if (it == true) refreshData()
        })
        mViewModel.createFolderSuccess.observe(this, Observer {
            if (it == true) refreshData()
        })
        mViewModel.deleteItemsSuccess.observe(this, Observer {
            if (it == true) refreshData()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        editTextDialog?.dismiss()
        mViewModel.clear()
    }

    /**
     * Reloads the folder this fragment was opened on (mId), not a folder taken from diskInfo. Does
     * nothing if no user value is present.
     */
    fun refreshData() {
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.fetchDisk(mContext, it.id, mId, 0, 0)
            mViewModel.fetchCapacity(mContext, it.id)
        }
    }

    /**
     * Prefers the folder id from the last loaded listing and falls back to the argument id before
     * the first result arrives.
     */
    fun getFolderId(): Int? {
        val value = mViewModel.diskInfo.value
        return if (value != null) value.currentFolderId else mId
    }

    /**
     * Forces the content view visible, since the folder may have been showing the no-data view.
     * The row is appended after all existing files.
     */
    fun addUploadingFile(bean: FileBean) {
        requireView().findViewById<LinearLayout>(R.id.mLayoutContent).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.mLayoutNoData).visibility = View.GONE
        fileList.add(bean)
        mFileAdapter.notifyDataSetChanged()
    }

    /**
     * Matches on fileUploadId, and a null id on the incoming bean is compared as -1. If several
     * rows match, the last one wins. Only that row is redrawn and the list element is not
     * replaced, so the row shows whatever state that element holds.
     */
    fun updateUploadingFile(bean: FileBean) {
        var index = -1
        fileList.forEachIndexed { i, v -> if (v.fileUploadId == (bean.fileUploadId ?: -1)) index = i }
        if (index != -1) mFileAdapter.notifyItemChanged(index)
    }

    fun removeFile(bean: FileBean) {
        // Only acts when the file belongs to the folder on screen.
        if (bean.folderId == getFolderId()) {
            // Removes the file from the manager first, so the emptiness check below sees the
            // manager's list after removal.
            FolderFileManager.getInstance().removeFile(bean)
            var index = -1
            fileList.forEachIndexed { i, v -> if (v.fileUploadId == (bean.fileUploadId ?: -1)) index = i }
            if (index != -1) {
                fileList.removeAt(index)
                mFileAdapter.notifyDataSetChanged()
            }
            val list = FolderFileManager.getInstance().getFiles(bean.folderId)
            // Recomputes the empty state from the remaining folders, files and tracked files,
            // mirroring the check in the diskInfo observer.
            if (folderList.isNullOrEmpty() && fileList.isNullOrEmpty() && list.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.mLayoutContent).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.mLayoutNoData).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.mLayoutContent).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.mLayoutNoData).visibility = View.GONE
            }
        }
    }

    /**
     * Copies the trail so this fragment's own crumbs stay unchanged. The host activity must be
     * NetworkDiskActivity or the cast throws.
     */
    fun openSubFolder(id: Int?, name: String) {
        val crumbs = mCrumbs.toMutableList().apply {
            // A trail opened from the top level starts with the root directory
            if (isNullOrEmpty()) add("根目录")
            add(name)
        }
        val fragment = newInstance(crumbs, id)
        (mActivity as NetworkDiskActivity).addFragment(fragment)
    }

    /**
     * The current name is passed through DirectoryUtil.formatName before it is shown for editing.
     */
    fun showRenameFolderDialog(bean: FolderBean) {
        editTextDialog = EditTextDialog(mContext)
        editTextDialog?.setData(
            "重命名",
            DirectoryUtil.formatName(bean.name.orEmpty()),
            "请输入文件夹名称",
            rightTextColor = R.color.color_blue,
            leftListener = View.OnClickListener { editTextDialog?.dismiss() },
            rightListener = View.OnClickListener {
                // Empty input shows a toast and returns before dismiss, leaving the dialog open
                // for another try.
                val content = editTextDialog?.getContent()
                if (content.isNullOrEmpty()) {
                    ToastHelper.showToast(mContext, "请输入文件夹名称")
                    return@OnClickListener
                }
                AppManager.getInstance().userInfoLiveData.value?.let {
                    // Sends the folder id and the new name. The createFolderSuccess observer
                    // refreshes on success.
                    mViewModel.createFolder(mContext, it.id, bean.id, content)
                }
                editTextDialog?.dismiss()
            }
        )?.show()
    }

    /**
     * Confirming dismisses first and then requests deletion with a one-element folder id list and
     * no file list. The deleteItemsSuccess observer reloads afterward.
     */
    fun showDeleteFolderDialog(bean: FolderBean) {
        textViewDialog = TextViewDialog(mContext).configure(
            "删除文件夹\"${bean.name}\"",
            "将同时删除该文件夹内的文件",
            right = "删除",
            rightTextColor = getColor(mContext, R.color.color_red),
            leftListener = View.OnClickListener {
                textViewDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                AppManager.getInstance().userInfoLiveData.value?.let {
                    mViewModel.deleteItems(mContext, it.id, mutableListOf(bean.id!!), null)
                }
            }
        )
        textViewDialog?.show()
    }

    fun showRenameFileDialog(bean: FileBean) {
        editTextDialog = EditTextDialog(mContext)
        // Follows the folder rename flow, but the request carries the file's extension alongside
        // the new name.
        editTextDialog?.setData(
            "重命名",
            DirectoryUtil.formatName(bean.name.orEmpty()),
            "请输入文件名称",
            rightTextColor = R.color.color_blue,
            leftListener = View.OnClickListener { editTextDialog?.dismiss() },
            rightListener = View.OnClickListener {
                val content = editTextDialog?.getContent()
                if (content.isNullOrEmpty()) {
                    ToastHelper.showToast(mContext, "请输入文件名称")
                    return@OnClickListener
                }
                AppManager.getInstance().userInfoLiveData.value?.let {
                    // Goes through moveFile, so a success is reported through moveSuccess and
                    // triggers refreshData.
                    mViewModel.moveFile(mContext, it.id, bean.id, content, bean.fileExtendName)
                }
                editTextDialog?.dismiss()
            }
        )?.show()
    }

    fun showDeleteFileDialog(bean: FileBean) {
        // Hides the dialog's content text and shows only the title with the file name.
        textViewDialog = TextViewDialog(mContext).configure(
            "删除文件\"${bean.name}\"",
            contentVisibility = View.GONE,
            right = "删除",
            rightTextColor = getColor(mContext, R.color.color_red),
            leftListener = View.OnClickListener {
                textViewDialog?.dismiss()
            },
            rightListener = View.OnClickListener {
                textViewDialog?.dismiss()
                AppManager.getInstance().userInfoLiveData.value?.let {
                    // Same call as folder deletion with the lists swapped: no folder list and a
                    // one-element file id list.
                    mViewModel.deleteItems(mContext, it.id, null, mutableListOf(bean.id!!))
                }
            }
        )
        textViewDialog?.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Capacity may change while other screens are in front, so it is refetched each time the
     * fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.fetchCapacity(mContext, it.id)
        }
    }

    /**
     * Covers folder fragments that are hidden and shown again without a resume, refreshing
     * capacity only when the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            AppManager.getInstance().userInfoLiveData.value?.let {
                mViewModel.fetchCapacity(mContext, it.id)
            }
        }
    }
}
