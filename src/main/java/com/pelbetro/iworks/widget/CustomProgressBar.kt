/*
 * Adds animated updates of the primary and secondary progress to a ProgressBar. The one- and
 * two-argument constructors chain down to the three-argument super constructor.
 */
package com.pelbetro.iworks.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateInterpolator
import android.widget.ProgressBar

class CustomProgressBar : ProgressBar {
    constructor(context: Context?): this(context, null)
    constructor(context: Context?, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    /**
     * A duration of zero or less sets the value at once. Otherwise an accelerating animator starts
     * at 100 and moves to the target. For example, progress 40 over 500 ms steps the bar from 100
     * down to 40, slowly at first.
     */
    fun animateProgress(progress: Int, duration: Long) {
        if (duration <= 0) {
            setProgress(progress)
        } else {
            ValueAnimator.ofInt(100, progress).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    setProgress(value)
                }
                interpolator = AccelerateInterpolator()
                this.duration = duration
            }.start()
        }
    }

    /**
     * Same path as animateProgress, but it drives the secondary progress.
     */
    fun animateSecondaryProgress(progress: Int, duration: Long) {
        if (duration <= 0) {
            setSecondaryProgress(progress)
        } else {
            ValueAnimator.ofInt(100, progress).apply {
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Int
                    setSecondaryProgress(value)
                }
                interpolator = AccelerateInterpolator()
                this.duration = duration
            }.start()
        }
    }
}
