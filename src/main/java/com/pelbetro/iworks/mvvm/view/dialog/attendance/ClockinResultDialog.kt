/*
 * Shows a bottom sheet confirming a successful clock-in, with the clock time and a go-work or
 * off-work message chosen from mBean.clockType. The single OK button only closes it.
 */
package com.pelbetro.iworks.mvvm.view.dialog.attendance

import com.alnonor.frame.extend.DimensionUtils
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.ClockinStatusBean
import kotlinx.android.synthetic.main.dialog_attendance_clockin_result.*

/**
 * Package:        com.pelbetro.iworks.mvvm.view.dialog.attendance
 * ClassName:      ClockinResultDialog
 * Description:    打卡结果提示
 */
class ClockinResultDialog(
    context: Context,
    private val mBean: ClockinStatusBean
) : Dialog(context, R.style.dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_attendance_clockin_result)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        val params = window!!.attributes
        params.width = DimensionUtils.getScreenWidth(context)
        window!!.attributes = params

        var txt = if (mBean.clockType == 0) {
            mTvTime.text = DateUtils.format(mBean.goWorkTime ?: 0L, "HH:mm")
            "上班\u0020打卡成功"
        } else {
            mTvTime.text = DateUtils.format(mBean.offWorkTime ?: 0L, "HH:mm")
            "下班\u0020打卡成功"
        }

        mTvContent.text = txt
        mBtnOk.setOnClickListener { dismiss() }
    }
}
