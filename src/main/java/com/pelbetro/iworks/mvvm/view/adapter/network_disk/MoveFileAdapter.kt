/*
 * Shows file rows on the move screen as display only, with no click handling. Each row gets an
 * icon chosen by file extension, the file name, and a line giving size and update time. Layout
 * inflation matches the folder adapters in this package.
 */
package com.pelbetro.iworks.mvvm.view.adapter.network_disk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.network_disk.FileBean
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_network_disk_move_file.view.*

class MoveFileAdapter(context: Context, list: MutableList<FileBean>?) : BaseAdapter<FileBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position) ?: return

        // Matching is exact and case-sensitive, so "PDF", "Jpg" or a null extension all fall
        // through to ic_unknown.
        val iconRes = when (bean.fileExtendName) {
            "txt", "c", "conf", "cpp", "java", "log", "class" -> R.drawable.ic_txt

            "pdf" -> R.drawable.ic_pdf

            "xls", "xlsx" -> R.drawable.ic_excel

            "doc", "docx", "wps" -> R.drawable.ic_word

            "htm", "html", "xml" -> R.drawable.ic_data

            "pptx", "ppt", "pps" -> R.drawable.ic_ppt

            "png", "jpg", "gif", "bmp", "jpeg" -> R.drawable.ic_photo

            "wav", "mp3", "mpga", "mp2", "m3u", "wmv", "ogg", "m4a", "m4b", "m4p" -> R.drawable.ic_audio

            "3gp", "mp4", "mpe", "mpeg", "mpg", "mpg4", "mov", "m4v", "m4u", "rmvb" -> R.drawable.ic_video

            "z", "rar", "zip", "7z", "tgz" -> R.drawable.ic_zip
            else -> R.drawable.ic_unknown
        }
        itemView.mIvIcon.setImageResource(iconRes)
        itemView.mTvName.text = bean.name
        // fileSize is multiplied by 1024 before formatting, and a null size or time counts as 0.
        // For example, fileSize 3 is passed as 3072, giving text such as "<size>  |  <time>".
        itemView.mTvContent.text = "${ShareHelper.formatFileSize((bean.fileSize ?: 0) * 1024)}  |  ${ShareHelper.formatMessageTime(bean.updateTime ?: 0)}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_network_disk_move_file, parent, false)
        // A null inflate result throws here.
        return ItemViewHolder(view!!)
    }

}
