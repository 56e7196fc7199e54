/*
 * Shows a popup with three options and reports which one was tapped to a single callback as the
 * key "viewPerson", "timeVisited" or "articleCreateTime". Every show override first starts an
 * animation that dims the host activity's window to alpha 0.5. The dismiss listener animates it
 * back to 1. One shared animator is cancelled before each new fade, so a show and a dismiss never
 * drive the window alpha at the same time. Call setListener before the popup is used, or a tap
 * only dismisses it.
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

/**
 * The non-null assertion throws if inflate2 returns null, and the popup sizes itself to its
 * content.
 */
class CenterScreenPopup(activity: AppCompatActivity) :
    PopupWindow(DimensionUtils.inflate2(activity, R.layout.popupwindow_operation_center_screen)!!, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT) {

    private val activity: AppCompatActivity = activity
    private var animator: ValueAnimator? = null
    private var listener: ((String) -> Unit)? = null

    init {
        // Being focusable and touchable outside lets a tap outside the popup dismiss it, which
        // starts the fade back to opaque.
        isFocusable = true
        isOutsideTouchable = true
        setOnDismissListener { animateAlphaTo(false) }

        // Dismiss runs before the callback, so the fade back has begun when the listener reacts.
        contentView.findViewById<LinearLayout>(R.id.mLayoutPeople).setOnClickListener { dismiss();listener?.invoke("viewPerson") }
        contentView.findViewById<LinearLayout>(R.id.mLayoutHot).setOnClickListener { dismiss();listener?.invoke("timeVisited") }
        contentView.findViewById<LinearLayout>(R.id.mLayoutPublic).setOnClickListener { dismiss();listener?.invoke("articleCreateTime") }
    }

    /**
     * Reassigning attributes pushes the changed alpha to the window, because changing the object
     * alone is not applied.
     */
    private fun applyAlpha(alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        activity.window.attributes = params
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    // Fades the activity window to half alpha while shown, back to opaque when dismissed
    private fun animateAlphaTo(dimEnabled: Boolean) {
        // If the user dismisses mid-fade at alpha 0.7, cancelling first makes the new fade run
        // smoothly from 0.7 to 1 instead of two animators fighting.
        if (animator?.isRunning == true) animator?.cancel()

        // The fade starts from the current alpha, so showing again while already at 0.5 animates
        // from 0.5 to 0.5.
        val alpha = activity.window.attributes.alpha
        animator = ValueAnimator.ofFloat(alpha, if (dimEnabled) 0.5f else 1f).apply {
            addUpdateListener { applyAlpha(it.animatedValue as Float) }
            duration = 300
            start()
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setListener(listener: ((String) -> Unit)) {
        this.listener = listener
    }

    /**
     * The dimming starts before super shows the window, and all four show overloads follow this
     * order.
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
