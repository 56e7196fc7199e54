/*
 * Shows one clock-in record: an icon, a duration, a colored status label, an address and a time,
 * plus optional fast clock-in, clock-out and update-button parts. The constructor reads the styled
 * XML attributes into the fields, inflates the child layout into this view and then applies each
 * field to its child view, so XML alone sets the first state. Each setter later stores its value,
 * updates the matching child view at once and returns this, so calls can be chained. setStatus
 * turns an enum value into an icon and a label through setIconRes and setStatusLabel.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import kotlinx.android.synthetic.main.include_attendance_clockin_status.view.*

/**
 * 打卡信息模块
 */
class ClockinStatusLayout constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * 图标
     */
    private var iconRes = 0
    /**
     * 打卡时长
     */
    private var duration: String? = null
    /**
     * 快速打卡，0 为隐藏，其他为显示
     */
    private var fastClockinVisible: Int? = 1
    /**
     * 下班状态
     */
    private var clockOutStatusVisible: Int? = 1
    /**
     * 状态描述
     */
    private var statusText: String? = null
    // Text color of the status label. It is declared nullable, but every assignment gives it a
    // color Int, which is what the !! reads below rely on.
    private var statusColor: Int? = 0
    // Drawable resource ID for the status label background. setStatusLabel replaces it together
    // with the label's text and color.
    private var statusBackground = 0
    /**
     * 打卡地址
     */
    private var address: String? = null
    /**
     * 打卡时间
     */
    private var clockTime: String? = null
    /**
     * 按钮
     */
    private var updateButtonVisible: Int? = 1
    // Listener for the update button. The button's own click handler reads this field on each
    // click, so it may be set or cleared at any time after construction.
    private var clickListener: OnClickListener? = null

    init {
        attrs.apply {
            // The constructor takes a non-null AttributeSet, so every attribute below comes from
            // the XML that declares this view.
            val typedArray = context.obtainStyledAttributes(this, R.styleable.ClockinStatusLayout)

            iconRes = typedArray.getResourceId(R.styleable.ClockinStatusLayout_csl_icon, R.drawable.ic_attendance_clockin_none)
            duration = typedArray.getString(R.styleable.ClockinStatusLayout_csl_duration)
            // A missing visibility attribute reads as 0, which hides that part. This means the
            // field initializer of 1 is always replaced here. Any nonzero value shows the part.
            fastClockinVisible = typedArray.getInt(R.styleable.ClockinStatusLayout_csl_fastClockinVisible, 0)
            clockOutStatusVisible = typedArray.getInt(R.styleable.ClockinStatusLayout_csl_outStatusVisible, 0)
            statusText = typedArray.getString(R.styleable.ClockinStatusLayout_csl_statusText)
            // Without these attributes the label gets the green color and the green background,
            // the same look that Status.NORMAL sets, and the default icon is also NORMAL's.
            statusColor = typedArray.getColor(R.styleable.ClockinStatusLayout_csl_statusColor, DimensionUtils.getColor(context, R.color.color_green))
            statusBackground = typedArray.getResourceId(R.styleable.ClockinStatusLayout_csl_statusBackground, R.drawable.bg_attendance_clockin_status_green)
            address = typedArray.getString(R.styleable.ClockinStatusLayout_csl_address)
            clockTime = typedArray.getString(R.styleable.ClockinStatusLayout_csl_time)
            updateButtonVisible = typedArray.getInt(R.styleable.ClockinStatusLayout_csl_updateButtonVisible, 0)

            // Recycling hands the TypedArray back for reuse, so no read of it may follow this
            // line.
            typedArray.recycle()
        }

        // The synthetic child references below look up views inside this layout, so the layout
        // must be inflated into it before any of them is used.
        DimensionUtils.inflate3(context, R.layout.include_attendance_clockin_status, this, true)

        mIvClockinStatus.setImageResource(iconRes)
        mTvClockinDuration.text = duration
        mLayoutFastClockin.visibility = if (fastClockinVisible != 0) View.VISIBLE else View.GONE
        mTvClockinOutStatus.visibility = if (clockOutStatusVisible != 0) View.VISIBLE else View.GONE
        mTvClockinStatus.text = statusText
        // statusColor was just set from getColor, so the !! does not throw here.
        mTvClockinStatus.setTextColor(statusColor!!)
        mTvClockinStatus.setBackgroundResource(statusBackground)
        mTvClockinAddress.text = address
        mTvClockinTime.text = clockTime
        mBtnClockinUpdate.visibility = if (updateButtonVisible == 0) View.GONE else View.VISIBLE

        // The lambda reads clickListener when a click happens, not when it is registered.
        mBtnClockinUpdate.setOnClickListener {
            clickListener?.onClick(it)
        }
    }

    /**
     * 设置点击事件
     */
    fun setClickListener(listener: OnClickListener?): ClockinStatusLayout {
        clickListener = listener
        return this
    }

    /**
     * 设置图标
     */
    fun setIconRes(resId: Int): ClockinStatusLayout {
        iconRes = resId
        mIvClockinStatus.setImageResource(iconRes)
        return this
    }

    /**
     * 设置底部更新按钮
     *
     * @param visible 显示
     */
    fun setUpdateButton(visible: Int, text: String? = null): ClockinStatusLayout {
        // Only View.VISIBLE shows the button. INVISIBLE, GONE or any other value stores 0 and
        // hides the button with GONE, so setUpdateButton(View.INVISIBLE) frees its space instead
        // of keeping it.
        updateButtonVisible = if (visible == View.VISIBLE) 1 else 0
        mBtnClockinUpdate.visibility = if (updateButtonVisible == 0) View.GONE else View.VISIBLE
        // A null text leaves the current button label unchanged.
        if (text != null) mBtnClockinUpdate.text = text
        return this
    }

    /**
     * 设置状态
     *
     * @param status 状态
     */
    fun setStatus(status: Status): ClockinStatusLayout {
        // Each case sets both the icon and the label. LATE and LEAVE_EARLY share the orange icon,
        // color and background and differ only in the label text. NORMAL and NO_NEED share the
        // plain icon but differ in color and background.
        when(status) {
            Status.NORMAL -> {
                setIconRes(R.drawable.ic_attendance_clockin_none)
                setStatusLabel("\u6b63\u5e38",
                        DimensionUtils.getColor(context, R.color.color_green),
                        R.drawable.bg_attendance_clockin_status_green)
            }
            Status.LATE -> {
                setIconRes(R.drawable.ic_attendance_clockin_orange)
                setStatusLabel("\u8fdf\u5230",
                        DimensionUtils.getColor(context, R.color.color_orange),
                        R.drawable.bg_attendance_clockin_status_orange)
            }
            Status.LEAVE_EARLY -> {
                setIconRes(R.drawable.ic_attendance_clockin_orange)
                setStatusLabel("\u65e9\u9000",
                        DimensionUtils.getColor(context, R.color.color_orange),
                        R.drawable.bg_attendance_clockin_status_orange)
            }
            Status.LACK -> {
                setIconRes(R.drawable.ic_attendance_clockin_red)
                setStatusLabel("\u7f3a\u5361",
                        DimensionUtils.getColor(context, R.color.color_red),
                        R.drawable.bg_attendance_clockin_status_red)
            }
            Status.NO_NEED -> {
                setIconRes(R.drawable.ic_attendance_clockin_none)
                setStatusLabel("\u65e0\u9700\u6253\u5361",
                        DimensionUtils.getColor(context, R.color.color_text_3),
                        R.drawable.bg_attendance_clockin_status_gray)
            }
            else -> {
            }
        }
        return this
    }

    /**
     * 设置打卡时长
     */
    fun setDuration(duration: String?): ClockinStatusLayout {
        this.duration = duration
        mTvClockinDuration.text = this.duration
        return this
    }

    /**
     * 设置打卡状态
     */
    fun setStatusLabel(text: String?, color: Int, background: Int): ClockinStatusLayout {
        // Text, color and background are stored and applied together, so the status label never
        // mixes the look of two states.
        this.statusText = text
        this.statusColor = color
        this.statusBackground = background
        mTvClockinStatus.text = this.statusText
        mTvClockinStatus.setTextColor(this.statusColor!!)
        mTvClockinStatus.setBackgroundResource(this.statusBackground)
        return this
    }

    /**
     * 设置快速打卡排版可见
     */
    fun setFastClockinVisible(visible: Int): ClockinStatusLayout {
        // As with setUpdateButton, only View.VISIBLE shows the part, and every other value removes
        // it with GONE.
        fastClockinVisible = if (visible == View.VISIBLE) 1 else 0
        mLayoutFastClockin.visibility = if (fastClockinVisible == 0) View.GONE else View.VISIBLE
        return this
    }

    /**
     * 设置地址
     */
    fun setAddress(address: String?): ClockinStatusLayout {
        this.address = address
        mTvClockinAddress.text = this.address
        return this
    }

    /**
     * 设置下班标识
     */
    fun setClockOutStatusVisible(visible: Int): ClockinStatusLayout {
        // Any value other than View.VISIBLE hides the clock-out mark with GONE.
        clockOutStatusVisible = if (visible == View.VISIBLE) 1 else 0
        mTvClockinOutStatus.visibility = if (clockOutStatusVisible == 0) View.GONE else View.VISIBLE
        return this
    }

    /**
     * 设置时间
     */
    fun setClockTime(clockTime: String?): ClockinStatusLayout {
        this.clockTime = clockTime
        mTvClockinTime.text = this.clockTime
        return this
    }

    enum class Status {
        /**
         * 正常
         */
        NORMAL,
        /**
         * 迟到
         */
        LATE,
        /**
         * 早退
         */
        LEAVE_EARLY,
        /**
         * 缺卡
         */
        LACK,
        /**
         * 无需打卡
         */
        NO_NEED
    }
}
