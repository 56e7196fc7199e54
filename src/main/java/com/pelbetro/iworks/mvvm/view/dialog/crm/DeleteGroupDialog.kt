/*
 * Shows a bottom sheet with a message and a cyclic wheel of five fixed group labels, starting on
 * the first label. The layout is inflated and the wheel styled in onCreate, and both buttons close
 * the sheet.
 */
package com.pelbetro.iworks.mvvm.view.dialog.crm

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_crm_delete_group.*

class DeleteGroupDialog(context: Context) : Dialog(context, R.style.dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_crm_delete_group)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window.attributes = window.attributes.apply {
            width = DimensionUtils.getScreenWidth(context)
        }
        mTvContent.text = "请将群内12内成员转移到以下群组"
        // The fixed labels are ungrouped, ordinary, key, closed-deal and other customers; index 0
        // is ungrouped, which matches currentItem below.
        mWvDisplay.adapter = ArrayWheelAdapter(listOf("未分组", "普通客户", "重点客户", "成交客户", "其他客户"))
        mWvDisplay.setGravity(Gravity.CENTER)
        mWvDisplay.setTextSize(20F)
        mWvDisplay.setTextColorOut(DimensionUtils.getColor(context, R.color.color_text_1))
        mWvDisplay.setTextColorCenter(DimensionUtils.getColor(context, R.color.color_blue))
        mWvDisplay.setDividerColor(DimensionUtils.getColor(context, R.color.transparent))
        mWvDisplay.setAlphaGradient(true)
        // Five rows show at once, with the centred row in blue and the rest in color_text_1.
        // setCyclic makes scrolling past the last label wrap to the first.
        mWvDisplay.setItemsVisibleCount(5)
        mWvDisplay.setLineSpacingMultiplier(1.5F)
        mWvDisplay.setCyclic(true)
        mWvDisplay.currentItem = 0
        mBtnCancel.setOnClickListener {
            dismiss()
        }
        mBtnConfirm.setOnClickListener {
            dismiss()
        }
    }
}
