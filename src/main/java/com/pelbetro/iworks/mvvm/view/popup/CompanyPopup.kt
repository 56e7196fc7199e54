/*
 * Lists companies from a UserInfoBean list in a RecyclerView and forwards a chosen position to
 * CompanyFragment.switchCompany. The adapter is handed this popup together with the list, which
 * gives it access to selectCompanyPosition. Showing fades the constructor's anchor view to alpha
 * 0.5 and makes it visible. Dismissing fades it to 0 and sets it GONE when the fade ends. One
 * shared animator is cancelled before each new fade starts.
 */
package com.pelbetro.iworks.mvvm.view.popup

import android.animation.Animator
import android.animation.ValueAnimator
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.PopupWindow
import com.alnonor.frame.extend.DimensionUtils.inflate2
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.mvvm.view.adapter.CompanyPopupwindowAdapter
import com.pelbetro.iworks.mvvm.view.fragment.home.worktop.CompanyFragment

class CompanyPopup(private val activity: AppCompatActivity,
                   private val fragment: CompanyFragment,
                   companys: List<UserInfoBean>,
                   view: View)
    : PopupWindow(inflate2(activity, R.layout.popupwindow_company)!!, MATCH_PARENT, WRAP_CONTENT) {

    private val anchorView: View = view

    private var animator: ValueAnimator? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        setOnDismissListener {
            alpha(false)
        }

        // The adapter gets both the list and this popup, giving it a path back to the fragment
        // through selectCompanyPosition.
        contentView.findViewById<RecyclerView>(R.id.mLvDisplay).initLinearLayoutManager()
                .adapter = CompanyPopupwindowAdapter(activity, this, companys)
    }

    /**
     * Passes the position unchanged, null included; this method neither dismisses the popup nor
     * checks the position's range.
     */
    fun selectCompanyPosition(position: Int?) {
        fragment.switchCompany(position)
    }

    private fun setAnchorViewAlpha(alpha: Float) {
        anchorView.alpha = alpha
    }

    private fun alpha(isShow: Boolean) {
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        // Reading the current alpha keeps an interrupted fade continuous, e.g. a dismiss at 0.3
        // animates 0.3 to 0 in 300 ms.
        val currAlpha = anchorView.alpha
        if (isShow) {
            animator = ValueAnimator.ofFloat(currAlpha, 0.5f)
        } else {
            animator = ValueAnimator.ofFloat(currAlpha, 0f)
        }
        animator!!.addUpdateListener { animation -> setAnchorViewAlpha(animation.animatedValue as Float) }
        animator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // onAnimationEnd also runs after a cancel, so an interrupted hide still sets GONE. A
            // following show restores VISIBLE in onAnimationStart, since its animator starts only
            // after that cancel.
            override fun onAnimationEnd(animation: Animator?) {
                if (!isShow) {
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
        // Every show overload starts the fade before the popup window appears.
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
