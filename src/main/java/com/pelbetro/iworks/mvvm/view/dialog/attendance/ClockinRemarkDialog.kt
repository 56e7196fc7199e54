/*
 * Shows a bottom sheet asking the user to confirm a clock-in, with an optional note and photo.
 * onCreate builds the title from statusBean and wires the views. The photo is requested from
 * mFragment and comes back through showImage, which keeps the uploaded object key. On confirm the
 * dialog closes and passes the typed text and that key to the listener from setConfirmListener, so
 * the listener must be set before the user taps confirm.
 */
package com.pelbetro.iworks.mvvm.view.dialog.attendance

import com.alnonor.frame.extend.DimensionUtils
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.ClockinStatusBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.fragment.attendance.home.ClockinFragment
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.dialog_attendance_clockin.*

/**
 * Package:        com.pelbetro.iworks.mvvm.view.dialog.attendance
 * ClassName:      ClockinRemarkDialog
 * Description:    评论打卡
 */
class ClockinRemarkDialog(
    context: Context,
    val mFragment: ClockinFragment,
    private val statusBean: ClockinStatusBean?,
    private val address: String?
) : Dialog(context, R.style.dialog) {

    // Stays null until setConfirmListener is called; with no listener, confirm only closes the
    // dialog.
    private var confirmListener: ((String, String?) -> Unit?)? = null

    // Object key of the uploaded photo: set by showImage, cleared by the delete button, and null
    // while no photo is attached.
    private var imageKey: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_attendance_clockin)
        // Pins the dialog to the bottom of the screen and stretches it to the full screen width.
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        val params = window!!.attributes
        params.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = params

        // A go-work record of 0 takes precedence; otherwise the off-work fields decide. E.g.
        // goWorkExistAttRecord 1, offWorkExistAttRecord 0 and offWorkClockStatus 2 give 早退. A null
        // statusBean falls through both branches to an empty title.
        var title = when (statusBean?.goWorkExistAttRecord) {
            0 -> when (statusBean?.goWorkClockStatus) {
                2 -> "迟到"
                4 -> "外勤"
                else -> ""
            }
            else -> when (statusBean?.offWorkExistAttRecord) {
                0 -> when (statusBean?.offWorkClockStatus) {
                    2 -> "早退"
                    4 -> "外勤"
                    else -> ""
                }
                else -> ""
            }
        }

        mTvTitle.text = "确定要${title}打卡吗?"
        mTvTime.text = DateUtils.format(format = "yyyy-MM-dd HH:mm")
        mTvAddress.text = address
        mTvCount.text = "0/100"
        mEtContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The counter follows the current length, e.g. 37 characters shows 37/100.
                mTvCount.text = "${s?.length ?: 0}/100"
            }
        })
        // Tapping add only asks the fragment to take a photo; the image comes back later through
        // showImage.
        mIvAdd.setOnClickListener {
            mFragment.requestTakePhoto()
        }
        mIvDelete.setOnClickListener {
            mIvImage.visibility = View.GONE
            mIvAdd.visibility = View.VISIBLE
            mIvDelete.visibility = View.GONE
            // Clearing imageKey here means a confirm after delete sends no image.
            mIvImage.setImageBitmap(null)
            imageKey = null
        }
        mBtnCancel.setOnClickListener { dismiss() }
        mBtnConfirm.setOnClickListener {
            dismiss()
            // Runs after dismiss and receives the note text and imageKey, which is null when no
            // photo is attached.
            confirmListener?.run { this(mEtContent.getTextContent(), imageKey) }
        }
    }

    /**
     * Description: 显示上传完成的图片
     */
    fun showImage(objectKey: String) {
        // Uses views bound in onCreate, so call it only after the dialog has been shown. The key
        // is turned into a presigned URL and wrapped in CacheKeyUrl before Glide loads it.
        imageKey = objectKey
        mIvAdd.visibility = View.GONE
        mIvImage.visibility = View.VISIBLE
        mIvDelete.visibility = View.VISIBLE
        Glide.with(context)
            .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(objectKey)))
            .into(mIvImage)
    }

    fun setConfirmListener(listener: ((content: String, imageKey: String?) -> Unit)?) {
        confirmListener = listener
    }
}
