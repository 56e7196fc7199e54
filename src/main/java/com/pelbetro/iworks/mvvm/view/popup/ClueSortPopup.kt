/*
 * Shows a full-width sort menu with four options and passes the chosen index, 0 to 3, to an
 * optional callback after the popup closes. The constructor marks the currently checked option.
 * The view faded is the one given to the constructor, not the anchor passed to a show call.
 * Showing fades that view to 0.5 and makes it visible, and dismissing fades it to 0 and then sets
 * it GONE. One animator field serves both fades, and each new fade cancels the previous one first.
 */
package com.pelbetro.iworks.mvvm.view.popup

import android.animation.Animator
import android.animation.ValueAnimator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.ImageView
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.pelbetro.iworks.R

class ClueSortPopup(private val activity: AppCompatActivity,
                    view: View,
                    checkedPosition: Int,
                    callback: ((Int) -> Unit)?)
    : PopupWindow(inflate2(activity, R.layout.popupwindow_clue_sort)!!, MATCH_PARENT, WRAP_CONTENT) {

    /**
     * Only this view's alpha and visibility are changed by the fades, whatever anchor the popup is
     * shown against.
     */
    private val anchorView: View = view

    private var animator: ValueAnimator? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        // Row order fixes the callback codes: mLayoutCreateTimeAsc sends 0, mLayoutCreateTimeDesc
        // 1, mLayoutTimeAsc 2, mLayoutTimeDesc 3, the same indices setChecked uses.
        contentView.findViewById<LinearLayout>(R.id.mLayoutCreateTimeAsc).setOnClickListener {
            dismiss()
            callback?.invoke(0)
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutCreateTimeDesc).setOnClickListener {
            dismiss()
            callback?.invoke(1)
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutTimeAsc).setOnClickListener {
            dismiss()
            callback?.invoke(2)
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutTimeDesc).setOnClickListener {
            dismiss()
            callback?.invoke(3)
        }
        setOnDismissListener {
            alpha(false)
        }

        // This only styles the rows; it never invokes the callback.
        setChecked(checkedPosition)
    }

    // Highlights the selected sort option and hides the check marks of the others
    private fun setChecked(checkedPosition: Int?) {
        // Both lists must keep the order of the click codes above, because index i of each list is
        // treated as option i.
        val list = listOf(
                contentView.findViewById<TextView>(R.id.mTvCreateTimeAsc),
                contentView.findViewById<TextView>(R.id.mTvCreateTimeDesc),
                contentView.findViewById<TextView>(R.id.mTvTimeAsc),
                contentView.findViewById<TextView>(R.id.mTvTimeDesc)
        )
        val list2 = listOf(
                contentView.findViewById<ImageView>(R.id.mIvCreateTimeAsc),
                contentView.findViewById<ImageView>(R.id.mIvCreateTimeDesc),
                contentView.findViewById<ImageView>(R.id.mIvTimeAsc),
                contentView.findViewById<ImageView>(R.id.mIvTimeDesc)
        )
        for (i in 0..3) {
            val mTv = list.get(i)
            val mIv = list2.get(i)
            // Null or any position outside 0..3 leaves all four rows grey with hidden marks; for
            // example, 2 turns only mTvTimeAsc blue and shows only mIvTimeAsc.
            if (checkedPosition == null || i != checkedPosition) {
                mTv.setTextColor(getColor(activity, R.color.color_text_1))
                // INVISIBLE rather than GONE keeps each mark's space, so the rows don't shift when
                // the selection changes.
                mIv.visibility = INVISIBLE
            } else {
                mTv.setTextColor(getColor(activity, R.color.color_blue))
                mIv.visibility = VISIBLE
            }
        }
    }

    private fun setAnchorViewAlpha(alpha: Float) {
        anchorView.alpha = alpha
    }

    private fun alpha(isShow: Boolean) {
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        // Starting from the current alpha makes a dismiss halfway through a show, say at 0.25,
        // animate 0.25 to 0 over 300 ms.
        val currAlpha = anchorView.alpha
        if (isShow) {
            animator = ValueAnimator.ofFloat(currAlpha, 0.5f)
        } else {
            animator = ValueAnimator.ofFloat(currAlpha, 0f)
        }
        animator!!.addUpdateListener { animation -> setAnchorViewAlpha(animation.animatedValue as Float) }
        // Android calls onAnimationEnd even for a cancelled animator, so a hide cut short by a new
        // show still sets GONE. That works out only because the cancel above runs before this
        // animator starts, whose onAnimationStart then sets VISIBLE again.
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
                    // Hiding after the fade reaches 0 lets the view fade out visibly before it
                    // gives up its layout space.
                    anchorView.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                if (isShow) {
                    anchorView.visibility = View.VISIBLE
                }
            }

        })
        animator!!.duration = 300
        animator!!.start()
    }

    override fun showAsDropDown(anchor: View) {
        // Each show overload starts the fade before delegating, so every entry point gets the same
        // effect.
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
