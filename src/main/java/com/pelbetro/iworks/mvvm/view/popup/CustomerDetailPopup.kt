/*
 * Provides an action menu that dims the whole activity window while open. It fades the window
 * alpha to 0.5 on show and back to 1 on dismiss over 300 ms, using one shared animator that is
 * cancelled before each new fade. Each of the three rows dismisses the popup first, which starts
 * the undim. One row then opens GiveupCustomerDialog with five fixed reasons, and another starts
 * MoveToGroupActivity.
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
import com.pelbetro.iworks.bean.KeyMapBean
import com.pelbetro.iworks.mvvm.view.activity.crm.MoveToGroupActivity
import com.pelbetro.iworks.mvvm.view.dialog.crm.GiveupCustomerDialog

class CustomerDetailPopup(private val activity: AppCompatActivity)
    : PopupWindow(inflate2(activity, R.layout.popupwindow_crm_customer_detail)!!, WRAP_CONTENT, WRAP_CONTENT) {

    private var animator: ValueAnimator? = null

    init {
        isFocusable = true
        isOutsideTouchable = true
        setOnDismissListener {
            alpha(false)
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutDistribution).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutGiveup).setOnClickListener {
            // Dismissing before the dialog is built means the popup and dialog are never open
            // together, and the window alpha is already heading back to 1.
            dismiss()
            GiveupCustomerDialog(activity).apply {
                setListener(object : GiveupCustomerDialog.OnGiveupListener {
                    override fun onGiveup(bean: KeyMapBean) {
                    }
                })
                // Reason codes are the strings "0" to "4" in list order; the dialog is built and
                // shown inside apply, and no reference to it is kept.
                setItems(listOf(
                        KeyMapBean("0", "电话不存在"),
                        KeyMapBean("1", "价格超出预算"),
                        KeyMapBean("2", "已购其他产品"),
                        KeyMapBean("3", "没有购买需求"),
                        KeyMapBean("4", "其他")
                ))
                show()
            }
        }
        contentView.findViewById<LinearLayout>(R.id.mLayoutMoveToGroup).setOnClickListener {
            dismiss()
            MoveToGroupActivity.start(activity, 0)
        }
    }

    /**
     * Writing the attributes back is what applies the alpha, and the update listener calls this
     * once per animation frame.
     */
    private fun setWindowsAlpha(alpha: Float) {
        val lp = activity.window.attributes
        lp.alpha = alpha // 0.0~1.0
        activity.window.attributes = lp
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    private fun alpha(isShow: Boolean) {
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        // Reading the window's current alpha lets a dismiss during the show fade reverse smoothly,
        // e.g. from 0.8 back to 1.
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
        // All four show overloads dim the window before delegating to PopupWindow.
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
