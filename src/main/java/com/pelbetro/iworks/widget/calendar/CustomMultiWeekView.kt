/*
 * Draws day cells of a single-week row that supports multiple selection, mirroring
 * CustomMultiMonthView but without a y offset. All vertical positions are measured from the row
 * top using mItemHeight and mTextBaseLine. onPreviewHook sets circleRadius and a stroke style on
 * mSchemePaint before the draw methods use them. Selected days are joined into a band by
 * rectangles and circles in onDrawSelected.
 */
package com.pelbetro.iworks.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MultiWeekView

class CustomMultiWeekView(context: Context) : MultiWeekView(context) {

    private var circleRadius = 0


    /**
     * Draws an outline circle, because onPreviewHook sets mSchemePaint to STROKE, centred at half
     * the row height.
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, isSelected: Boolean) {
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (mItemHeight / 2).toFloat(),
            circleRadius.toFloat(), mSchemePaint
        )
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cy = mTextBaseLine
        val cx = x + mItemWidth / 2
        // Every day, including the current day, shows its number; there is no ring for the current
        // day in this view.
        val text = "${calendar.day}"
        val selectable = isInRange(calendar)
        val notSelf = !onCalendarIntercept(calendar)
        if (isSelected) {
            canvas.drawText(text, cx.toFloat(), cy.toFloat(), mSelectTextPaint)
        } else {
            // A scheme swaps only the current-month paint for mSchemeTextPaint; the current day
            // and other-month days keep their own paints.
            if (hasScheme) {
                canvas.drawText(
                    text,
                    cx.toFloat(),
                    cy.toFloat(),
                    if (calendar.isCurrentDay)
                        mCurDayTextPaint
                    else
                        if (calendar.isCurrentMonth && selectable && notSelf)
                            mSchemeTextPaint
                        else
                            mOtherMonthTextPaint
                )
            } else {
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
        }
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean,
        isSelectedPre: Boolean
    ): Boolean {
        val cx = x + mItemWidth / 2
        val cy = mItemHeight / 2
        // Same four cases as the month variant. Both flags give a full band, isSelected alone a
        // left half band plus circle, isSelectedPre alone a right half band plus circle, and
        // neither a bare circle. All bands are 2 × circleRadius tall around cy.
        if (isSelected) {
            if (isSelectedPre) {
                canvas.drawRect(
                    x.toFloat(),
                    (cy - circleRadius).toFloat(),
                    (x + mItemWidth).toFloat(),
                    (cy + circleRadius).toFloat(), mSelectedPaint
                )
            } else {
                canvas.drawRect(
                    x.toFloat(),
                    (cy - circleRadius).toFloat(),
                    cx.toFloat(),
                    (cy + circleRadius).toFloat(), mSelectedPaint
                )
                canvas.drawCircle(cx.toFloat(), cy.toFloat(), circleRadius.toFloat(), mSelectedPaint)
            }
        } else {
            if (isSelectedPre) {
                canvas.drawRect(
                    cx.toFloat(),
                    (cy - circleRadius).toFloat(),
                    (x + mItemWidth).toFloat(),
                    (cy + circleRadius).toFloat(), mSelectedPaint
                )
            }
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), circleRadius.toFloat(), mSelectedPaint)
        }
        // Returns false, like CustomMultiMonthView.
        return false
    }

    override fun onPreviewHook() {
        // For example, a 90×60 cell gives 60/5*2 = 24.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2
        mSchemePaint.style = Paint.Style.STROKE
    }

}
