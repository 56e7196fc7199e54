/*
 * Binds network-disk file entries to list rows, picking an icon from the lowercase file extension
 * and putting each row into one of three states: failed upload, upload in progress, or finished
 * file. Finished rows show size and time, plus a more button whose menu hands the file to the
 * fragment's rename or delete dialogs or to MoveActivity. Upload rows show a button that, after
 * confirmation, cancels an active upload through OssManager and asks the fragment to remove the
 * entry. Tapping a finished row opens it through a presigned OSS URL in a photo, web or video
 * screen, or passes it to DownloadActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.PhotoActivity
import com.pelbetro.iworks.mvvm.view.activity.VideoActivity
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.DownloadActivity
import com.pelbetro.iworks.mvvm.view.activity.network_disk.MoveActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.file.FileOperationDialog
import com.pelbetro.iworks.mvvm.view.fragment.network_disk.NetworkDiskFragment
import com.pelbetro.iworks.share.ShareHelper

/**
 * mFragment receives the rename, delete and removal requests raised from rows, while the list
 * itself is held by BaseAdapter.
 */
class FileAdapter(context: Context, val mFragment: NetworkDiskFragment, list: MutableList<FileBean>?) : BaseAdapter<FileBean>(context, list) {


    /**
     * Holds the most recently opened menu; each tap on a more button replaces it.
     */
    private var menuDialog: FileOperationDialog? = null
    /**
     * The confirm dialog's own listeners read this field to dismiss it, so it must point to the
     * dialog created by the latest tap.
     */
    private var confirmDialog: TextViewDialog? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // The `!!` makes a null inflate result throw here instead of creating a holder with no
        // view.
        val inflate = DimensionUtils.inflate3(context, R.layout.listitem_network_disk_file, parent, false)!!

        return ItemViewHolder(inflate)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val itemViewHolder = holder as ItemViewHolder

        val itemView = itemViewHolder.itemView

        // If getItem returns null, nothing below runs and the recycled row keeps whatever it
        // showed before.
        val bean = getItem(position)

        if (bean != null) {

            // A null extension makes the subject null, which falls to else and ic_unknown;
            // matching is done in lowercase, so "JPG" gets ic_photo.
            itemView.findViewById<ImageView>(R.id.mIvIcon).setImageResource(when (bean.fileExtendName?.toLowerCase()) {
                "c", "cpp", "log", "txt", "conf", "java", "class" -> {
                    R.drawable.ic_txt
                }

                "z", "7z", "rar", "tgz", "zip" -> {
                    R.drawable.ic_zip
                }

                "bmp", "gif", "jpg", "png", "jpeg" -> {
                    R.drawable.ic_photo
                }

                "doc", "wps", "docx" -> {
                    R.drawable.ic_word
                }

                "htm", "xml", "html" -> {
                    R.drawable.ic_data
                }

                "m3u", "m4a", "m4b", "m4p", "mp2", "mp3", "ogg", "mpga", "wav", "wmv" -> {
                    R.drawable.ic_audio
                }

                "pdf" -> {
                    R.drawable.ic_pdf
                }

                "pps", "ppt", "pptx" -> {
                    R.drawable.ic_ppt
                }

                "xls", "xlsx" -> {
                    R.drawable.ic_excel
                }

                "3gp", "m4u", "m4v", "mp4", "mov", "mpe", "mpg", "mpeg", "mpg4", "rmvb" -> {
                    R.drawable.ic_video
                }

                else -> {
                    R.drawable.ic_unknown
                }
            })

            itemView.findViewById<TextView>(R.id.mTvName).text = bean.name

            // Every branch sets the visibility of the error text, progress bar, content, more and
            // pause views, because a recycled row that showed upload progress may be reused for a
            // finished file.
            if (bean.isUploading) {

                // For a failed upload the error text is shown, the bar is hidden and reset to 0,
                // and the pause button shows the delete icon.
                if (bean.isUploadError) {

                    itemView.findViewById<TextView>(R.id.mTvUploadError).visibility = View.VISIBLE

                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).visibility = View.GONE
                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).max = 100
                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).progress = 0

                    itemView.findViewById<TextView>(R.id.mTvContent).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.mTvContent).text = null

                    itemView.findViewById<ImageView>(R.id.mIvMore).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.mIvPause).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_upload_delete)
                    }

                } else {

                    itemView.findViewById<TextView>(R.id.mTvUploadError).visibility = View.GONE

                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).visibility = View.VISIBLE
                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).max = 100
                    // With max at 100 the progress value acts as a percentage, so 45 fills about
                    // half the bar; a null progress shows an empty bar.
                    itemView.findViewById<ProgressBar>(R.id.mPbProgress).progress = bean.progress ?: 0

                    itemView.findViewById<TextView>(R.id.mTvContent).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.mTvContent).text = null

                    itemView.findViewById<ImageView>(R.id.mIvMore).visibility = View.GONE

                    itemView.findViewById<ImageView>(R.id.mIvPause).run {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_upload_pause)
                    }

                }

            } else {

                itemView.findViewById<TextView>(R.id.mTvUploadError).visibility = View.GONE

                itemView.findViewById<ProgressBar>(R.id.mPbProgress).visibility = View.GONE
                itemView.findViewById<ProgressBar>(R.id.mPbProgress).max = 100
                itemView.findViewById<ProgressBar>(R.id.mPbProgress).progress = bean.progress ?: 0

                itemView.findViewById<TextView>(R.id.mTvContent).visibility = View.VISIBLE
                // The content line is size, then "  |  ", then update time. For example, fileSize
                // 2 becomes 2048 bytes before formatting. A null size or time is formatted as 0.
                itemView.findViewById<TextView>(R.id.mTvContent).text = StringBuilder().run {
                    // fileSize is stored in KB
                    append(ShareHelper.formatFileSize((bean.fileSize ?: 0L) * 1024))
                    append("  |  ")
                    append(ShareHelper.formatMessageTime(bean.updateTime ?: 0L))
                    toString()
                }

                itemView.findViewById<ImageView>(R.id.mIvMore).visibility = View.VISIBLE

                itemView.findViewById<ImageView>(R.id.mIvPause).visibility = View.GONE

            }

            // The listener is attached on every bind, including upload rows where the more button
            // is hidden.
            itemView.findViewById<ImageView>(R.id.mIvMore).setOnClickListener {

                menuDialog = FileOperationDialog(context, bean.name) {

                    // Menu index 0 renames, 1 moves and 2 deletes; any other index does nothing.
                    when (it) {

                        0 -> {
                            mFragment.showRenameFileDialog(bean)
                        }

                        1 -> {
                            // mActivity throws if the adapter has no activity when the menu is
                            // used.
                            MoveActivity.start(mActivity, bean.folderId, 0, bean.id)
                        }

                        2 -> {
                            mFragment.showDeleteFileDialog(bean)
                        }

                    }

                }.apply {

                    show()

                }

            }

            itemView.findViewById<ImageView>(R.id.mIvPause).setOnClickListener {

                // The left button only dismisses; the right button confirms the removal.
                confirmDialog = TextViewDialog(context).configure(content = bean.name, right = "删除", rightTextColor = getColor(context, R.color.color_blue), leftListener = View.OnClickListener {

                    confirmDialog?.dismiss()

                }, rightListener = View.OnClickListener {

                    confirmDialog?.dismiss()

                    // Only an upload that has not failed is cancelled through OssManager by its
                    // fileUploadId; a failed upload skips that call.
                    if (!bean.isUploadError) {
                        OssManager.getInstance().cancelUpload(bean.fileUploadId)
                    }

                    // Removal runs for both failed and active uploads, after the dialog is
                    // dismissed.
                    mFragment.removeFile(bean)

                })

                confirmDialog?.show()

            }

            itemView.setOnClickListener {

                // Rows that are uploading, or whose upload failed, ignore taps on the row itself.
                if (bean.isUploading) {
                    return@setOnClickListener
                }

                // This opening list differs from the icon list: audio extensions also open in
                // VideoActivity, while text, archive, office and pdf files go to DownloadActivity,
                // as does a null extension.
                when (bean.fileExtendName?.toLowerCase()) {

                    "bmp", "gif", "jpg", "png", "jpeg" -> {

                        // The presigned URL is requested from the file's ossPath when the row is
                        // tapped, not when it is bound.
                        PhotoActivity.start(mActivity, OssManager.getInstance().getPresignedUrl(bean.ossPath))

                    }

                    "htm", "xml", "html" -> {
                        X5WebActivity.start(mActivity, bean.name, OssManager.getInstance().getPresignedUrl(bean.ossPath))

                    }

                    "3gp", "m4u", "m4v", "mp4", "mov", "mpe", "mpg", "mpeg", "mpg4", "rmvb", "m3u", "m4a", "m4b", "m4p", "mp2", "mp3", "ogg", "wav", "wmv", "mpga" -> {

                        VideoActivity.start(mActivity, bean.name, OssManager.getInstance().getPresignedUrl(bean.ossPath))

                    }

                    else -> {

                        DownloadActivity.start(mActivity, bean)

                    }
                }
            }
        }
    }
}
