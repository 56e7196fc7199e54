/*
 * Shows a bottom sheet with a single year wheel built on the pickerview library's WheelTime and
 * returns the chosen year as a Calendar. Options are created lazily and exposed through
 * getOptions, so callers can set ranges or a default date before the dialog is shown. onCreate
 * then runs initPicker once, which validates the range, picks a default date, positions the wheel
 * and applies styling. mCalendar holds the current selection: refreshPicker seeds it, wheel
 * changes overwrite it and update the title, and confirm hands it to the listener.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import com.alnonor.frame.extend.DimensionUtils.getColor
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.view.WheelTime
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_year.*
import java.text.ParseException
import java.util.Calendar

/**
 * Description:年份 dialog
 */

class YearDialog(context: Context) : Dialog(context, R.style.dialog) {
    /**
     * The type array enables only the year column and every label is blank, so the wheel shows
     * bare numbers while the title shows the year with its suffix.
     */
    private val mPickerOptions by lazy {
        val options = PickerOptions(2)
        options.type = booleanArrayOf(true, false, false, false, false, false)
        options.textSizeContent = 28
        options.label_year = ""
        options.label_month = ""
        options.label_day = ""
        options.label_hours = ""
        options.label_minutes = ""
        options.label_seconds = ""
        options.cyclic = false
        options.textColorOut = getColor(context, R.color.color_text_1)
        options.textColorCenter = getColor(context, R.color.color_blue)
        options.dividerColor = getColor(context, R.color.transparent)
        options.isAlphaGradient = true
        options.itemsVisibleCount = 5
        options.lineSpacingMultiplier = 1.5f
        options.font = Typeface.createFromAsset(context.assets, "font/DINPro-Medium.otf")
        options
    }

    private var pickerView: WheelTime? = null
    private var dateListener: ((Calendar) -> Unit)? = null

    /**
     * Changes made here only matter before onCreate, because initPicker reads the options once.
     */
    fun getOptions(): PickerOptions {
        return mPickerOptions
    }

    fun setOnDateSelectedListener(listener: (Calendar) -> Unit) {
        dateListener = listener
    }

    private var mCalendar = Calendar.getInstance()

    private fun initPicker() {
        pickerView = WheelTime(timepicker, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent)
        val picker = pickerView!!
        picker.setSelectChangeCallback(object : com.bigkoo.pickerview.listener.ISelectTimeCallback {
            override fun onTimeSelectChanged() {
                try {
                    // The picker's time string is parsed back into a date. If parsing fails,
                    // mCalendar and the title keep their previous values.
                    val date = WheelTime.dateFormat.parse(picker.getTime())
                    mCalendar.timeInMillis = date.time
                    val year = mCalendar[Calendar.YEAR]
                    mTvTitle.text = "${year}年"
                } catch (ignored: ParseException) {
                }
            }
        })
        picker.setLunarMode(mPickerOptions.isLunarCalendar)
        // The year range is applied only when both ends are set and in order, for example 2000 to
        // 2010. A zero on either side, or 2010 to 2000, leaves the wheel's own range.
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0 && mPickerOptions.startYear <= mPickerOptions.endYear) {
            applyYearRange()
        }
        // When both dates are set, the start must not be after the end. A lone start date must be
        // in 1900 or later, and a lone end date in 2100 or earlier. Otherwise an
        // IllegalArgumentException is thrown.
        if (mPickerOptions.startDate != null && mPickerOptions.endDate != null) {
            if (mPickerOptions.startDate.timeInMillis > mPickerOptions.endDate.timeInMillis) {
                throw IllegalArgumentException("startDate can't be later than endDate")
            }
        } else if (mPickerOptions.startDate != null) {
            require(mPickerOptions.startDate.get(Calendar.YEAR) >= 1900) { "The startDate can not as early as 1900" }
        } else if (mPickerOptions.endDate != null) {
            require(mPickerOptions.endDate.get(Calendar.YEAR) <= 2100) { "The endDate should not be later than 2100" }
        }
        // The range and default date are settled before refreshPicker, so the wheel is positioned
        // inside the limits.
        applyDateLimits()
        refreshPicker()
        picker.setLabels(mPickerOptions.label_year, mPickerOptions.label_month, mPickerOptions.label_day, mPickerOptions.label_hours, mPickerOptions.label_minutes, mPickerOptions.label_seconds)
        picker.setTextXOffset(mPickerOptions.x_offset_year, mPickerOptions.x_offset_month, mPickerOptions.x_offset_day, mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds)
        picker.setItemsVisible(mPickerOptions.itemsVisibleCount)
        picker.setAlphaGradient(mPickerOptions.isAlphaGradient)
        picker.setCyclic(mPickerOptions.cyclic)
        picker.setDividerColor(mPickerOptions.dividerColor)
        picker.setDividerType(mPickerOptions.dividerType)
        picker.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        picker.setTextColorOut(mPickerOptions.textColorOut)
        picker.setTextColorCenter(mPickerOptions.textColorCenter)
        picker.isCenterLabel(mPickerOptions.isCenterLabel)
    }

    private fun applyYearRange() {
        pickerView?.setStartYear(mPickerOptions.startYear)
        pickerView?.setEndYear(mPickerOptions.endYear)
    }

    private fun applyDateLimits() {
        pickerView?.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate)
        ensureDefaultDate()
    }

    private fun ensureDefaultDate() {
        // With both limits set, a date inside them (inclusive) is kept and anything else falls
        // back to the start: range 2000–2010 with date 2015 becomes 2000. A single limit always
        // replaces the date with that limit, and no limits leave it unchanged.
        if (mPickerOptions.startDate != null && mPickerOptions.endDate != null) {
            if (mPickerOptions.date != null && mPickerOptions.date.timeInMillis >= mPickerOptions.startDate.timeInMillis && mPickerOptions.date.timeInMillis <= mPickerOptions.endDate.timeInMillis) {
                return
            }
            mPickerOptions.date = mPickerOptions.startDate
        } else if (mPickerOptions.startDate != null) {
            mPickerOptions.date = mPickerOptions.startDate
        } else if (mPickerOptions.endDate != null) {
            mPickerOptions.date = mPickerOptions.endDate
        }
    }

    private fun refreshPicker() {
        // Without a default date the wheel starts at the current time. Otherwise mCalendar refers
        // to the same Calendar object as the options' date, so later wheel changes also alter that
        // date.
        mCalendar = mPickerOptions.date ?: Calendar.getInstance()
        val year = mCalendar[Calendar.YEAR]
        val month = mCalendar[Calendar.MONTH]
        val day = mCalendar[Calendar.DAY_OF_MONTH]
        val hour = mCalendar[Calendar.HOUR_OF_DAY]
        val minute = mCalendar[Calendar.MINUTE]
        val second = mCalendar[Calendar.SECOND]
        val dayOfWeek = mCalendar[Calendar.DAY_OF_WEEK]
        pickerView?.setPicker(year, month, day, hour, minute, second)
        mTvTitle.text = "${year}年"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_year)

        window.setGravity(Gravity.BOTTOM) // 底部
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down) // 动画
        val p = window!!.attributes //修改宽度充满全屏
        p.width = DimensionUtils.getScreenWidth(context)
        window.attributes = p

        initPicker()

        mBtnCancel.setOnClickListener { dismiss() }
        mBtnConfirm.setOnClickListener {
            // The dialog closes first, and the listener receives mCalendar 250 ms later on a
            // Handler bound to the current thread's looper.
            dismiss()
            //延迟执行
            Handler().postDelayed({ dateListener?.invoke(mCalendar) }, 250)
        }
    }


}
