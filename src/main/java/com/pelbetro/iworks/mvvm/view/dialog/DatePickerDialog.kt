/*
 * Shows a dialog pinned to the bottom of the screen at full screen width, wrapping pickerview's
 * WheelTime. It picks a year and month, or a year, month and day when showWeekday is set. In
 * onCreate, initView builds the wheels from mPickerOptions, checks the date bounds, moves the
 * default date into range and positions the wheels through setTime. Each wheel change runs
 * DateChangeListener, which rewrites the shared mCalendar and the title. On confirm, the dialog is
 * dismissed and mCalendar is handed to the listener. Because mPickerOptions is read only inside
 * onCreate, any option changes have to come before the first show.
 */
package com.pelbetro.iworks.mvvm.view.dialog

import com.alnonor.frame.extend.DimensionUtils.getColor
import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.ISelectTimeCallback
import com.bigkoo.pickerview.view.WheelTime
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.dialog_date.*
import java.text.ParseException
import java.util.Calendar

/**
 * showWeekday switches three things: whether the day wheel is shown, how the title is formatted
 * and whether the spacer view mVEmpty is visible.
 */
class DatePickerDialog(
    context: Context,
    val showWeekday: Boolean = false
) : Dialog(context, R.style.dialog) {

    /**
     * The options are built on first access, which can be through getPickerOptions or initView.
     * The six type flags stand for year, month, day, hour, minute and second. With showWeekday
     * set, the first three wheels are on; without it, only year and month.
     */
    private val mPickerOptions by lazy {
        PickerOptions(2).apply {
            type = if (showWeekday) {
                booleanArrayOf(true, true, true, false, false, false)
            } else {
                booleanArrayOf(true, true, false, false, false, false)
            }
            textSizeContent = 28
            // The labels are empty, so the wheels show bare numbers.
            label_year = ""
            label_month = ""
            label_day = ""
            label_hours = ""
            label_minutes = ""
            label_seconds = ""
            cyclic = false
            textColorOut = getColor(context, com.pelbetro.iworks.R.color.color_text_1)
            textColorCenter = getColor(context, com.pelbetro.iworks.R.color.color_blue)
            dividerColor = getColor(context, com.pelbetro.iworks.R.color.transparent)
            isAlphaGradient = true
            itemsVisibleCount = 5
            lineSpacingMultiplier = 1.5f
            font = Typeface.createFromAsset(context.assets, "font/DINPro-Medium.otf")
        }
    }

    /**
     * Stays null until initView runs; setTimePickerRange, applyDateRange and setTime reach it only
     * through ?.
     */
    private var pickerView: WheelTime? = null

    /**
     * Shared by setTime, DateChangeListener and the confirm button. setTime may set it to the very
     * object held in mPickerOptions.date, so later in-place updates also show up through that
     * field.
     */
    private var mCalendar: Calendar = Calendar.getInstance()

    /**
     * Range, default date and year bounds must be set here before the dialog is first shown.
     * Changes made after onCreate do not reach the wheels.
     */
    fun getPickerOptions(): PickerOptions = mPickerOptions

    private var dateSelectListener: ((Calendar) -> Unit)? = null

    /**
     * The listener receives mCalendar itself, not a copy.
     */
    fun setOnDateSelectedListener(listener: (Calendar) -> Unit) {
        dateSelectListener = listener
    }

    /**
     * The order matters here: the wheels are built, the year bounds and date bounds are checked,
     * the default date is put in range, and only then are the wheels positioned and styled.
     */
    private fun initView() {

        // 初始化时间选择器
        pickerView = WheelTime(timepicker, mPickerOptions.type, mPickerOptions.textGravity, mPickerOptions.textSizeContent)
        val wheelTime = pickerView!!

        wheelTime.setSelectChangeCallback(DateChangeListener(wheelTime, this))

        wheelTime.setLunarMode(mPickerOptions.isLunarCalendar)

        // 设置年份范围
        if (mPickerOptions.startYear != 0 && mPickerOptions.endYear != 0
            && mPickerOptions.startYear <= mPickerOptions.endYear
        ) {
            setTimePickerRange()
        }

        // 设置日期范围
        if (mPickerOptions.startDate == null || mPickerOptions.endDate == null) {
            if (mPickerOptions.startDate != null) {
                if (mPickerOptions.startDate!![Calendar.YEAR] < 1900) {
                    throw IllegalArgumentException("The startDate can not as early as 1900")
                }
            } else if (mPickerOptions.endDate != null) {
                if (mPickerOptions.endDate!![Calendar.YEAR] > 2100) {
                    throw IllegalArgumentException("The endDate should not be later than 2100")
                }
            }
        } else {
            // 若两个日期都设置了起止范围，但起始时间却大于结束时间则抛出异常
            if (mPickerOptions.startDate!!.timeInMillis > mPickerOptions.endDate!!.timeInMillis) {
                throw IllegalArgumentException("startDate can't be later than endDate")
            }
        }

        // applyDateRange must run before setTime, so that the wheels open on a date inside the
        // bounds.
        applyDateRange()
        setTime()

        wheelTime.setLabels(
            mPickerOptions.label_year, mPickerOptions.label_month, mPickerOptions.label_day,
            mPickerOptions.label_hours, mPickerOptions.label_minutes, mPickerOptions.label_seconds
        )
        wheelTime.setTextXOffset(
            mPickerOptions.x_offset_year, mPickerOptions.x_offset_month, mPickerOptions.x_offset_day,
            mPickerOptions.x_offset_hours, mPickerOptions.x_offset_minutes, mPickerOptions.x_offset_seconds
        )
        wheelTime.setItemsVisible(mPickerOptions.itemsVisibleCount)
        wheelTime.setAlphaGradient(mPickerOptions.isAlphaGradient)
        wheelTime.setCyclic(mPickerOptions.cyclic)
        wheelTime.setDividerColor(mPickerOptions.dividerColor)
        wheelTime.setDividerType(mPickerOptions.dividerType)
        wheelTime.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier)
        wheelTime.setTextColorOut(mPickerOptions.textColorOut)
        wheelTime.setTextColorCenter(mPickerOptions.textColorCenter)
        wheelTime.isCenterLabel(mPickerOptions.isCenterLabel)
    }

    /**
     * 设置可以选择的时间范围
     */
    private fun setTimePickerRange() {
        pickerView?.setStartYear(mPickerOptions.startYear)
        pickerView?.setEndYear(mPickerOptions.endYear)
    }

    /**
     * 设置起止日期范围
     */
    private fun applyDateRange() {
        pickerView?.setRangDate(mPickerOptions.startDate, mPickerOptions.endDate)
        setRangeDate()
    }

    /**
     * 使默认日期落在起止日期范围内
     */
    private fun setRangeDate() {
        // How the default is chosen: with both bounds, a missing or out-of-range date becomes
        // startDate. For example, with the range 2020-01-01 to 2020-12-31, a date in 2021 becomes
        // 2020-01-01. With only an end bound, the date always becomes endDate. With only a start
        // bound, it always becomes startDate. With no bounds, the date is left as it is.
        val selectedDate = mPickerOptions.date // 已设置的的默认日期
        val startDate = mPickerOptions.startDate// 最小日期
        val endDate = mPickerOptions.endDate// 最大日期

        if (startDate != null && endDate != null) {
            if (selectedDate == null || selectedDate.timeInMillis < startDate.timeInMillis
                || selectedDate.timeInMillis > endDate.timeInMillis) {
                mPickerOptions.date = startDate
            }
        } else if (startDate == null) {
            if (endDate != null) {
                mPickerOptions.date = endDate
            }
        } else {
            mPickerOptions.date = startDate
        }
    }

    /**
     * 选中对应的时间
     */
    private fun setTime() {
        // When no date was set, the wheels open on the current time.
        if (mPickerOptions.date == null) {
            // 如果不设置的话，默认是系统时间
            mCalendar = Calendar.getInstance()
        } else {
            mCalendar = mPickerOptions.date
        }

        val year = mCalendar.get(Calendar.YEAR)
        val month = mCalendar.get(Calendar.MONTH)
        val day = mCalendar.get(Calendar.DAY_OF_MONTH)
        val h = mCalendar.get(Calendar.HOUR_OF_DAY)
        val m = mCalendar.get(Calendar.MINUTE)
        val s = mCalendar.get(Calendar.SECOND)
        val weekday = mCalendar.get(Calendar.DAY_OF_WEEK)

        // All six fields are passed, even when only some of the wheels are enabled.
        pickerView?.setPicker(year, month, day, h, m, s)
        if (showWeekday) {
            // Calendar.MONTH starts at zero, so March is 2 and is shown as 3.
            mTvTitle.text = "${year}年${month + 1}月${day}" + "" + getDateNum(weekday)
        } else {
            mTvTitle.text = "${year}年${month + 1}月"
        }
    }

    /**
     * 获取星期
     */
    private fun getDateNum(num: Int?): String? {
        return when (num) {
            1 -> ""
            2 -> ""
            3 -> ""
            4 -> ""
            5 -> ""
            6 -> ""
            7 -> ""
            else -> null
        }
    }

    /**
     * This class is nested but not inner, so it reaches the dialog's private mCalendar, mTvTitle
     * and getDateNum through the dialog reference it is given.
     */
    private class DateChangeListener(private val pickerView: WheelTime, private val dialog: DatePickerDialog) :
        ISelectTimeCallback {
        override fun onTimeSelectChanged() {
            try {
                // The wheel text is parsed back into a date with WheelTime.dateFormat. If parsing
                // throws ParseException, the title and mCalendar are left unchanged, because the
                // throw happens before either is written.
                val date = WheelTime.dateFormat.parse(pickerView.getTime())

                dialog.mCalendar.timeInMillis = date.time
                val year = dialog.mCalendar.get(Calendar.YEAR)
                // The +1 turns the zero-based Calendar month into the month number shown to the
                // user.
                val month = dialog.mCalendar.get(Calendar.MONTH) + 1
                val day = dialog.mCalendar.get(Calendar.DAY_OF_MONTH)
                val weekday = dialog.mCalendar.get(Calendar.DAY_OF_WEEK)

                if (dialog.showWeekday) {
                    dialog.mTvTitle.text = "$year" + "" + month + "" + day + "" + dialog.getDateNum(weekday)
                } else {
                    dialog.mTvTitle.text = "$year" + "" + month + ""
                }
            } catch (e: ParseException) {
                // 解析失败时保留原标题
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_date)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)

        val lp = window!!.attributes
        lp.width = DimensionUtils.getScreenWidth(getContext())
        window.attributes = lp

        // initView needs the layout set first, because it uses the synthetic views timepicker and
        // mTvTitle.
        initView()
        mVEmpty.visibility = if (showWeekday) View.VISIBLE else View.GONE
        mBtnCancel.setOnClickListener { dismiss() }
        // The dialog is dismissed at once, and the listener is posted to run 250 ms later on this
        // thread's looper. It then receives mCalendar as the wheels last left it.
        mBtnConfirm.setOnClickListener {
            dismiss()
            Handler().postDelayed({
                dateSelectListener?.invoke(mCalendar)
            }, 250)
        }
    }
}
