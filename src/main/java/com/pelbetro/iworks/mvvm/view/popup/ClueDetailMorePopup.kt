/*
 * Dims the host activity's whole window while this dropdown menu is open, and runs a supplied
 * callback when its one entry is tapped. Every show overload first fades the window alpha toward
 * 0.5 over 300 ms, and the dismiss listener fades it back to 1. Both fades share one animator
 * field.
 */
package com.pelbetro.iworks.mvvm.view.popup

import android.animation.ValueAnimator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.pelbetro.iworks.R

class ClueDetailMorePopup(private val activity: AppCompatActivity,
                          listener: () -> Unit)
    : PopupWindow(inflate2(activity, R.layout.popupwindow_clue_detail_more)!!, WRAP_CONTENT, WRAP_CONTENT) {

    /**
     * Holds only the latest fade; alpha() cancels it if still running, so two fades never write
     * the window alpha at once.
     */
    private var animator: ValueAnimator? = null

    init {
        // Focusable plus outside-touchable lets an outside tap or the back key close the popup,
        // which triggers the dismiss listener and the fade back to 1.
        isFocusable = true
        isOutsideTouchable = true
        setOnDismissListener {
            alpha(false)
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutUse).setOnClickListener {
            dismiss()
            listener.invoke()
        }
    }

    private fun setWindowsAlpha(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha // 0.0~1.0
        activity.window.attributes = lp
        // Assigning the attributes back is what applies the new alpha to the window, and it
        // happens on every animation frame.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun alpha(isShow: Boolean) {
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        // Starting from the current alpha keeps an interrupted fade continuous: a dismiss at 0.7
        // animates 0.7 to 1.
        val currAlpha = activity.window.attributes.alpha
        if (isShow) {
            animator = ValueAnimator.ofFloat(currAlpha, 0.5f)
        } else {
            animator = ValueAnimator.ofFloat(currAlpha, 1f)
        }
        animator!!.addUpdateListener { animation -> setWindowsAlpha(animation.animatedValue as Float) }
        animator!!.duration = 300
        animator!!.start()
    }

    override fun showAsDropDown(anchor: View) {
        alpha(true)
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        alpha(true)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        alpha(true)
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        alpha(true)
        super.showAtLocation(parent, gravity, x, y)
    }
}
