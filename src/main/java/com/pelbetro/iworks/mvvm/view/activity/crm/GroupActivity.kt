/*
 * Shows the list of groups through GroupAdapter and opens the screens and dialogs that act on
 * them. The time, company and city entries each open IntelligentGroupActivity with a title and a
 * type code of 2, 0 or 1. showGroupMenu takes a group's name and offers three choices: open
 * GroupCustomerActivity with that name, rename it in an edit dialog, or open DeleteGroupDialog.
 * Each dialog is kept in a nullable field so its own listeners can dismiss it and onDestroy can
 * close any still on screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.GroupAdapter
import com.pelbetro.iworks.mvvm.view.dialog.EditTextDialog
import com.pelbetro.iworks.mvvm.view.dialog.ListDialog
import com.pelbetro.iworks.mvvm.view.dialog.crm.DeleteGroupDialog
import kotlinx.android.synthetic.main.activity_crm_group.*

/**
 * 功能：CRM-分组页面
 */
class GroupActivity : BaseActivity() {
    // Built on first access, which is in initData, rather than when the activity is constructed.
    private val mAdapter: GroupAdapter by lazy { GroupAdapter(mContext, listOf("", "", "", "", "")) }
    // Each dialog field holds only the most recently created instance; a new click replaces the
    // reference.
    private var createDialog: EditTextDialog? = null
    private var menuDialog: ListDialog? = null
    private var editDialog: EditTextDialog? = null
    private var deleteDialog: DeleteGroupDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_crm_group

    override fun initView() {
    }

    override fun initData() {
        // The list gets a linear layout manager with nested scrolling disabled before the adapter
        // is attached.
        mAdapter.let { adapter ->
            mLvDisplay.initLinearLayoutManager()
                .setNestedScrollingDisabled()
                .setAdapter(adapter)
        }
    }

    fun onTimeClick(v: View) {
        // Type 2 selects the time-range entries in IntelligentGroupActivity's adapter.
        IntelligentGroupActivity.start(mActivity, "最近联系时间", 2)
    }

    fun onCompanyClick(v: View) {
        // Type 0 selects the company entries.
        IntelligentGroupActivity.start(mActivity, "公司企业", 0)
    }

    fun onCityClick(v: View) {
        // Type 1 selects the city entries.
        IntelligentGroupActivity.start(mActivity, "所在城市", 1)
    }

    fun onCreateClick(v: View) {
        // `also` shows the dialog before the assignment finishes, but the listeners read
        // createDialog only when a button is clicked, and by then the field is set.
        createDialog = EditTextDialog(mContext)
                .setData(title = "新建分组",
                        hint = "请输入群组名称",
                        rightTextColor = R.color.color_blue,
                        leftListener = View.OnClickListener {
                            createDialog?.dismiss()
                        },
                        rightListener = View.OnClickListener {
                            createDialog?.dismiss()
                        }
                ).also { dialog ->
                    dialog?.show()
                }
    }

    // content is the group name; it becomes the menu title, the rename dialog's prefilled text and
    // GroupCustomerActivity's title.
    fun showGroupMenu(content: String) {
        menuDialog = ListDialog(mContext)
                .setData(content, listOf("查看", "重命名", "删除")).also { dialog ->
                    dialog?.setOnItemClickListener(
                            object : ListDialog.OnItemClickListener {
                                override fun onItemClick(position: Int, item: String) {
                                    // The menu is closed first, so only the next screen or dialog
                                    // stays on top.
                                    menuDialog?.dismiss()
                                    // Positions follow the order of the three menu items; any
                                    // other position does nothing.
                                    when (position) {
                                        0 -> GroupCustomerActivity.start(mActivity, content)
                                        // The edit dialog opens with the current name already
                                        // filled in.
                                        1 -> editDialog = EditTextDialog(mContext).setData(title = "修改分组",
                                                content = content,
                                                hint = "请输入群组名称",
                                                rightTextColor = R.color.color_blue,
                                                leftListener = View.OnClickListener {
                                                    editDialog?.dismiss()
                                                },
                                                rightListener = View.OnClickListener {
                                                    editDialog?.dismiss()
                                                }
                                        ).also { dialog ->
                                            dialog?.show()
                                        }
                                        // The delete dialog receives no group name.
                                        2 -> deleteDialog = DeleteGroupDialog(mContext).also { dialog ->
                                            dialog?.show()
                                        }
                                    }
                                }
                            }
                    )
                }.also { dialog ->
                    dialog?.show()
                }
    }

    fun onBackClick(v: View) {
        finish()
    }

    // Each dialog is dismissed through a null-safe call, so any that were never opened are
    // skipped.
    override fun onDestroy() {
        super.onDestroy()
        createDialog?.dismiss()
        menuDialog?.dismiss()
        editDialog?.dismiss()
        deleteDialog?.dismiss()
    }

    companion object {
        /**
         * No extras are passed.
         */
        fun start(activity: AppCompatActivity) {
            val starter = Intent(activity, GroupActivity::class.java)
            activity.startActivity(starter)
        }
    }
}
