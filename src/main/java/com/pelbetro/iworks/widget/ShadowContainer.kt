package com.pelbetro.iworks.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Frame that can draw a soft shadow around its child (the status grid marks the current status
 * this way). The shadow is a few blurred-edge rounded rectangles behind the child.
 */
class ShadowContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var drawShadow = false

    init {
        // FrameLayout skips onDraw unless this is cleared, and then the shadow would never appear.
        setWillNotDraw(false)
        // Example: at density 3 this is 12 px on every side, so 12 rings fill the padding.
        val pad = (4 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    fun setDrawShadow(drawShadow: Boolean) {
        this.drawShadow = drawShadow
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (drawShadow) {
            // The ring count follows the left padding, so changing the padding also changes the
            // shadow's width.
            val steps = paddingLeft
            for (i in 0 until steps) {
                // The outermost ring (i = 0) is faintest at alpha 12, and each inner ring adds 4;
                // with 12 steps the innermost reaches 56.
                paint.color = Color.argb(12 + 4 * i, 0, 0, 0)
                rect.set(i.toFloat(), i.toFloat(), (width - i).toFloat(), (height - i).toFloat())
                // The corner radius is twice the padding, so the rings stay rounded as they shrink
                // inward.
                canvas.drawRoundRect(rect, steps * 2f, steps * 2f, paint)
            }
        }
        super.onDraw(canvas)
    }
}
