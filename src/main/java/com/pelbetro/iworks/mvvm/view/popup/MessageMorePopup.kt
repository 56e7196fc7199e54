/*
 * Shows a small menu popup whose scanner row dismisses it and opens ScannerActivity, while its
 * invite row only dismisses it. Whenever the popup is shown through any of the show overrides, the
 * host activity's window fades to alpha 0.5 over 300 ms. The dismiss listener fades it back to 1.
 * A single animator field is shared, and any running fade is cancelled before the next begins, so
 * alpha always moves from its current value toward the new target.
 */
package com.pelbetro.iworks.mvvm.view.popup

import android.animation.ValueAnimator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.ScannerActivity

/**
 * The non-null assertion throws if inflate2 returns null, and the window wraps its content in both
 * dimensions.
 */
class MessageMorePopup(activity: AppCompatActivity) :
    PopupWindow(DimensionUtils.inflate2(activity, R.layout.popupwindow_message_more)!!, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT) {

    private val activity: AppCompatActivity = activity
    private var animator: ValueAnimator? = null

    init {
        // Focus plus outside touchability make an outside tap dismiss the popup and so trigger the
        // fade back to opaque.
        isFocusable = true
        isOutsideTouchable = true
        setOnDismissListener { animateAlphaTo(false) }

        // The popup is dismissed before ScannerActivity starts, so the window begins returning to
        // full alpha first.
        contentView.findViewById<LinearLayout>(R.id.mLayoutScanner).setOnClickListener { dismiss();ScannerActivity.start(activity) }
        contentView.findViewById<LinearLayout>(R.id.mLayoutInvite).setOnClickListener { dismiss() }
    }

    /**
     * The window only applies the alpha once the attributes are assigned back to it.
     */
    private fun applyAlpha(alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        activity.window.attributes = params
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    // Fades the activity window to half alpha while shown, back to opaque when dismissed
    private fun animateAlphaTo(dimEnabled: Boolean) {
        // Cancelling keeps a fade-in and a fade-out from both setting alpha each frame.
        if (animator?.isRunning == true) animator?.cancel()

        // For example, a dismiss at alpha 0.8 animates from 0.8 to 1 over the full 300 ms.
        val alpha = activity.window.attributes.alpha
        animator = ValueAnimator.ofFloat(alpha, if (dimEnabled) 0.5f else 1f).apply {
            addUpdateListener { applyAlpha(it.animatedValue as Float) }
            duration = 300
            start()
        }
    }

    /**
     * All four show overloads start the dim before super displays the popup.
     */
    override fun showAsDropDown(anchor: View) {
        animateAlphaTo(true)
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        animateAlphaTo(true)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int) {
        animateAlphaTo(true)
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        animateAlphaTo(true)
        super.showAtLocation(parent, gravity, x, y)
    }
}
