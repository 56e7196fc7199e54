/*
 * Draws each day cell of a month grid for the calendar library's MonthView. onPreviewHook first
 * converts dp and sp sizes to pixels and sets up mSchemePaint, and the draw callbacks read those
 * fields afterwards. onDrawSelected fills a circle behind the selected day. onDrawText draws the
 * day number in a paint chosen from the day's state, plus a red ring on the unselected current
 * day. Schemes are split by type: type 0 becomes a small rounded bar near the cell bottom in
 * onDrawScheme, and type 1 becomes a short text placed right of the number. The shared
 * mSchemePaint has its color reassigned before each scheme is drawn.
 */
package com.pelbetro.iworks.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import com.alnonor.frame.extend.DimensionUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.pelbetro.iworks.R

class CustomMonthView(context: Context) : MonthView(context) {
    /**
     * Half the smaller cell side, set in onPreviewHook. It is the radius of both the selection
     * disc and the current-day ring, so both fit inside the cell.
     */
    private var circleRadius = 0
    private var bottomMargin = 0
    private var schemeWidth = 0
    private var schemeSpacing = 0
    private var cornerRadius = 0

    /**
     * Text width in the given paint; onDrawText measures "10" in the day-number paint to offset
     * type-1 scheme text to the right.
     */
    private fun measureTextWidth(paint: Paint, text: String): Float {
        return paint.measureText(text)
    }

    /**
     * Width measured in mSchemePaint, so it reflects the 8sp text size set on that paint in
     * onPreviewHook.
     */
    private fun measureTextWidth(text: String): Float {
        return mSchemePaint.measureText(text)
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        calendar.schemes.forEach { scheme ->
            if (scheme.type == 0) {
                mSchemePaint.color = scheme.shcemeColor
                // The bar is schemeWidth wide, centred on the cell, and schemeSpacing tall,
                // sitting bottomMargin above the cell bottom. For example, y 0, height 100,
                // spacing 4 and margin 8 give top 84 and bottom 88. Several type-0 schemes share
                // one rectangle, and the last one drawn shows.
                canvas.drawRoundRect(
                    (x + mItemWidth / 2 - schemeWidth / 2).toFloat(),
                    (y + mItemHeight - schemeSpacing * 2 - bottomMargin).toFloat(),
                    (x + mItemWidth / 2 + schemeWidth / 2).toFloat(),
                    (y + mItemHeight - schemeSpacing - bottomMargin).toFloat(),
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(),
                    mSchemePaint
                )
            }
        }

    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean,
    ) {
        val cy = mTextBaseLine + y
        val cx = x + mItemWidth / 2
        val cy1 = y + mItemHeight / 2
        val text = if (calendar.isCurrentDay) "" else "${calendar.day}"
        // Together with isCurrentMonth, selectable and notSelf decide between mCurMonthTextPaint
        // and mOtherMonthTextPaint; all three must hold for the current-month paint.
        val selectable = isInRange(calendar)
        val notSelf = !onCalendarIntercept(calendar)
        if (isSelected) {
            canvas.drawText(text, cx.toFloat(), cy.toFloat(), mSelectTextPaint)
        } else {
            // The ring is drawn only when the day is not selected; a selected day gets the disc
            // from onDrawSelected instead.
            if (calendar.isCurrentDay) {
                //画圆
                val circlePaint = Paint()
                circlePaint.isAntiAlias = true
                circlePaint.style = Paint.Style.STROKE
                // The stroke is 0.5dp converted to pixels. The ring is centred on the cell middle
                // cy1, not on the text baseline cy.
                circlePaint.strokeWidth = DimensionUtils.dp2px(context, 0.5F).toFloat()
                circlePaint.color = ContextCompat.getColor(context, R.color.color_red)
                canvas.drawCircle(cx.toFloat(), cy1.toFloat(), circleRadius.toFloat(), circlePaint)
            }
            canvas.drawText(
                text,
                cx.toFloat(),
                cy.toFloat(),
                if (calendar.isCurrentDay)
                    mCurDayTextPaint
                else
                    if (calendar.isCurrentMonth && selectable && notSelf)
                        mCurMonthTextPaint
                    else
                        mOtherMonthTextPaint
            )

        }
        //绘制文字标记
        if (hasScheme) {
            // Type-1 schemes are drawn white while the day is selected and in the scheme's own
            // color otherwise.
            calendar.schemes.forEach { scheme ->
                if (scheme.type == 1) {
                    mSchemePaint.color =
                        if (isSelected) DimensionUtils.getColor(context, R.color.white) else scheme.shcemeColor
                    // The text centre is cx plus the width of "10" minus half the scheme text
                    // width. For example, cx 50, "10" 20 wide and scheme 10 wide give 65, so the
                    // centre-aligned scheme text spans 60 to 70.
                    canvas.drawText(
                        scheme.scheme,
                        (cx + measureTextWidth(
                            if (calendar.isCurrentDay)
                                mCurDayTextPaint
                            else
                                if (calendar.isCurrentMonth && selectable && notSelf)
                                    mCurMonthTextPaint
                                else
                                    mOtherMonthTextPaint,
                            "10"
                        )) - measureTextWidth(scheme.scheme) / 2, cy.toFloat(), mSchemePaint
                    )

                }
            }

        }
    }

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, isSelected: Boolean): Boolean {
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(), (y + mItemHeight / 2).toFloat(),
            circleRadius.toFloat(), mSelectedPaint
        )
        // Returns true, whereas both multi-selection views in this package return false.
        return true
    }

    override fun onPreviewHook() {
        // For example, a 100×80 cell gives a radius of 40.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 2
        mSchemePaint.isAntiAlias = true
        mSchemePaint.style = Paint.Style.FILL
        mSchemePaint.textAlign = Paint.Align.CENTER
        mSchemePaint.color = DimensionUtils.parseColor(context, "")
        // Bold here; CustomWeekView sets the same paint to non-bold.
        mSchemePaint.isFakeBoldText = true
        mSchemePaint.textSize = DimensionUtils.sp2px(context, 8F).toFloat()
        // bottomMargin, schemeWidth, schemeSpacing and cornerRadius are only read by onDrawScheme;
        // they stay 0 until this hook runs.
        bottomMargin = DimensionUtils.dp2px(context, 4F)
        // 标记的宽度
        schemeWidth = DimensionUtils.dp2px(context, 8F)
        schemeSpacing = DimensionUtils.dp2px(context, 2F)
        // 标记的圆角
        cornerRadius = DimensionUtils.dp2px(context, 1F)
    }
}
