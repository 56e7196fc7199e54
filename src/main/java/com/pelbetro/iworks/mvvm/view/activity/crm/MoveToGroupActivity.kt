/*
 * Lets the user pick a target group from a list, or open a dialog to name a new one. The screen is
 * started for a result, and selectGroup reports RESULT_OK and closes it after a short delay. The
 * list uses five placeholder groups and is set up in initData. The dialog is kept in a field so
 * its own buttons and onDestroy can dismiss it.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.MoveToGroupAdapter
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import kotlinx.android.synthetic.main.activity_crm_move_to_group.*

class MoveToGroupActivity : BaseActivity() {

    companion object {
        fun start(
                activity: AppCompatActivity,
                requestCode: Int
        ) {
            val intent = Intent(activity, MoveToGroupActivity::class.java)
            // The caller receives the outcome in onActivityResult under the requestCode it passed.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val adapter by lazy {
        MoveToGroupAdapter(mContext, listOf("", "", "", "", ""))
    }

    private var dialog: EditTextDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_crm_move_to_group

    override fun initView() {

    }

    override fun initData() {
        mLvDisplay
                .initLinearLayoutManager()
                .setNestedScrollingDisabled()
                .adapter = adapter
    }

    // Returns to the caller shortly after a group has been chosen
    fun selectGroup(position: Int) {
        // Handler() binds to the calling thread's Looper, so this must run on the main thread. The
        // result is set and the screen finishes 200ms later.
        Handler().postDelayed({
            setResult(Activity.RESULT_OK)
            finish()
        }, 200)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving its activity's
        // window.
        dialog?.dismiss()
    }

    fun onBackClick(view: View) {
        finish()
    }

    fun onCreateClick(view: View) {
        // Each tap builds a new dialog and overwrites the field, and both buttons only dismiss
        // whatever dialog the field holds.
        dialog = EditTextDialog(mContext)
                .setData(
                        title = "新建分组",
                        hint = "请输入群组名称",
                        rightTextColor = R.color.color_blue,
                        leftListener = View.OnClickListener {
                            dialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            dialog?.dismiss()
                        }
                )
        dialog?.show()
    }

}
