/*
 * Draws a vertical column of index letters, # and A to Z, and reports the letter under the finger
 * to a listener. onMeasure sizes the view to this column. onDraw splits the padded height into
 * equal slots and centers one letter in each. onTouchEvent maps the touch y to a slot index, which
 * onDraw then highlights. The shared paint is recolored before each draw step, and a selectedIndex
 * of -1 means no letter is highlighted.
 */
package com.pelbetro.iworks.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R

/**
 * 侧边字母导航 View
 */
class LetterView : View {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initializers run before this body, so paint already exists here, and mColor is
     * resolved lazily on its first read.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        paint.apply {
            style = Paint.Style.FILL
            color = mColor
            textSize = DimensionUtils.sp2px(context, 14F).toFloat()
            isAntiAlias = true
        }
    }

    /**
     * 每个字母额外的间距
     */
    private var lineSpacing = 0
    /**
     * 画笔
     */
    private val paint = Paint()
    /**
     * 是否绘制选中背景
     */
    private var highlighted = false

    private val mColor by lazy { DimensionUtils.getColor(context, R.color.color_text_3) }
    private val mHighlightColor by lazy { DimensionUtils.getColor(context, R.color.color_blue) }
    private val mHighlightBackground by lazy { DimensionUtils.getColor(context, R.color.color_light_gray) }
    /**
     * 显示在列表的字母，或分类（A,B,C,D）
     */
    private val letters = arrayOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
    /**
     * 显示的字母
     */
    private var displayLetters = letters
    /**
     * 自定义的监听类
     */
    private var letterChangeListener: OnLetterChangeListener? = null
    /**
     * 选中的下标
     */
    private var selectedIndex = -1

    override fun onDraw(canvas: Canvas?) {
        if (highlighted) {
            paint.color = mHighlightBackground
            canvas?.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
        }

        // The slot height is an integer. With 540 px of content and 27 letters each slot is 20 px,
        // and any remainder stays empty at the bottom.
        val itemHeight = (height - paddingTop - paddingBottom) / displayLetters.size
        val fontMetrics = paint.fontMetricsInt
        // Offset from a slot's center to the text baseline, so that each glyph sits vertically
        // centered in its slot.
        val baseline = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        for (i in displayLetters.indices) {
            val x = width / 2 - paint.measureText(displayLetters[i]) / 2f
            val y = paddingTop + i * itemHeight + itemHeight / 2 + baseline
            if (selectedIndex == i) {
                paint.color = mHighlightColor
                canvas?.drawText(displayLetters[i], x, y.toFloat(), paint)
            } else {
                paint.color = mColor
                canvas?.drawText(displayLetters[i], x, y.toFloat(), paint)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val height: Int
        val width: Float
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        when (heightMode) {
            MeasureSpec.EXACTLY -> height = MeasureSpec.getSize(heightMeasureSpec)
            // With AT_MOST the height is one 14sp line per letter plus padding. If 14sp is 42 px,
            // 27 letters give 1134 px plus padding. UNSPECIFIED yields 0.
            MeasureSpec.AT_MOST -> height = displayLetters.size * (DimensionUtils.sp2px(context, 14F) + lineSpacing) + paddingTop + paddingBottom
            else -> height = 0
        }
        // The width ignores the width spec. It uses the measured width of M plus the horizontal
        // padding.
        width = paint.measureText("M") + paddingLeft + paddingRight
        setMeasuredDimension(width.toInt(), height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val moveY: Float
        val contentHeight: Float
        val letter: String
        moveY = event.y - paddingTop
        contentHeight = (height - paddingTop - paddingBottom).toFloat()
        // Maps the touch to a slot by proportion: y 100 in 540 px of content gives 100/540*27 = 5,
        // which is the letter E. Touches above or below the content clamp to the first or last
        // letter.
        selectedIndex = (moveY / contentHeight * displayLetters.size).toInt()
        // 超出上下区域之外
        if (selectedIndex < 0) {
            selectedIndex = 0
        }
        if (selectedIndex >= displayLetters.size) {
            selectedIndex = displayLetters.size - 1
        }
        letter = displayLetters[selectedIndex]
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                highlighted = true
                letterChangeListener?.apply {
                    if (!TextUtils.isEmpty(letter)) {
                        onLetterChanged(letter)
                    }
                }
            }
            // On release the letter under the finger is still reported, after the highlight has
            // been cleared.
            MotionEvent.ACTION_UP -> {
                selectedIndex = -1
                highlighted = false
                letterChangeListener?.apply {
                    onLetterReleased(letter)
                }
            }
            else -> { return true }
        }
        // Only DOWN, MOVE and UP reach this redraw, because other actions return before it.
        this.invalidate()
        return true
    }

    /**
     * 设置监听
     */
    fun setOnLetterChangeListner(listener: OnLetterChangeListener) {
        this.letterChangeListener = listener
    }

    /**
     * 设置本类中所用到的监听
     */
    interface OnLetterChangeListener {
        /**
         * 选中字母变化时回调
         */
        fun onLetterChanged(letter: String)
        /**
         * 松开手指后回调
         */
        fun onLetterReleased(letter: String)
    }
}
