/*
 * Lists customers and switches between a browse mode and an edit mode for multiple selection.
 * editMode and allSelected are the shared state. setEditMode swaps the toolbar icon, title and
 * bottom bar, and handleBack leaves edit mode before it finishes the screen. The adapter's
 * selection count comes back through updateSelectedCount, which sets allSelected for the next
 * select-all tap. The add button opens a dialog that routes to different creation screens.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import com.alnonor.frame.extend.DimensionUtils
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.CustomerAdapter
import com.pelbetro.iworks.mvvm.view.dialog.crm.CreateCustomerDialog
import kotlinx.android.synthetic.main.activity_crm_customer.*

class CustomerActivity : BaseActivity() {

    companion object {
    }

    // Lazy so mContext is ready when the adapter is first used; the eight entries make itemCount
    // 8.
    private val mAdapter: CustomerAdapter by lazy {
        val data = mutableListOf("", "", "", "", "", "", "", "")
        CustomerAdapter(mContext, data)
    }

    private var createDialog: CreateCustomerDialog? = null

    private var editMode = false
    private var allSelected = false

    // Both the toolbar back icon and the system back key come here. In edit mode, the first press
    // clears the adapter's selection mode instead of closing the screen.
    private fun handleBack() {
        if (editMode) {
            mAdapter.setSelectionMode(false)
            setEditMode(false)
        } else {
            finish()
        }
    }

    // Either way, the title count and select-all label are reset, and allSelected goes back to
    // false.
    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        if (this.editMode) {
            mIvBack.setImageResource(R.drawable.ic_close)
            mTvTitle.text = "已选中0项"
            mTvSelectedAll.visibility = View.VISIBLE
            mTvSelectedAll.text = "全选"
            mLayoutGroup.visibility = View.GONE
            mLayoutBottom.visibility = View.VISIBLE
            mIvAdd.visibility = View.GONE
        } else {
            mIvBack.setImageResource(R.drawable.ic_back)
            mTvTitle.text = "客户列表"
            mTvSelectedAll.visibility = View.GONE
            mTvSelectedAll.text = "全选"
            mLayoutGroup.visibility = View.VISIBLE
            mLayoutBottom.visibility = View.GONE
            mIvAdd.visibility = View.VISIBLE
        }
        allSelected = false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_customer
    }

    override fun initView() {

    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect {
                        // The first row gets 12dp above it, and every row gets 12dp below it. So
                        // rows sit 12dp apart, with the same margin at the top and bottom of the
                        // list.
                        return Rect(
                            0, if (position == 0) DimensionUtils.dp2px(this@CustomerActivity, 12f) else 0, 0,
                            DimensionUtils.dp2px(this@CustomerActivity, 12f)
                        )
                    }
                })
            ).setNestedScrollingDisabled().adapter = mAdapter
    }

    fun onBackClick(v: View) {
        handleBack()
    }

    fun onAddClick(v: View) {
        createDialog = CreateCustomerDialog(mContext)
        // Types other than 0, 2 and 3, including null, do nothing.
        createDialog?.setListener { type: Int? ->
            when (type) {
                0 -> CreateCustomerActivity.start(mActivity)
                2 -> ClueActivity.launch(mActivity)
                3 -> ChooseContactActivity.start(mActivity)
            }
        }
        createDialog?.show()
    }

    override fun onBackPressed() {
        handleBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        createDialog?.dismiss()
    }

    fun onGroupClick(v: View) {
        GroupActivity.start(mActivity)
    }

    fun onMoveToGroupClick(v: View) {
        // Request code 0x00; this activity has no onActivityResult for it.
        MoveToGroupActivity.start(mActivity, 0x00)
    }

    fun onSearchClick(v: View) {
        SearchCustomerActivity.start(mActivity)
    }

    fun onSelectedAllClick(v: View) {
        // allSelected is updated by updateSelectedCount, which the adapter is expected to call
        // after selectAll or clearSelection.
        if (allSelected) {
            mAdapter.clearSelection()
        } else {
            mAdapter.selectAll()
        }
    }

    fun onSelectedLabelClick(v: View) {
        ChooseLabelActivity.start(mActivity, 0x00)
    }

    fun onSelectedRangeClick(v: View) {
        ChooseRangeActivity.launch(mActivity, "权级范围", 0x01)
    }

    fun onSendMessageClick(v: View) {
        val intent = Intent(
            Intent.ACTION_SENDTO,
            Uri.parse("smsto:110;120;122;119")
        )
        startActivity(intent)
    }

    fun updateSelectedCount(size: Int) {
        // The adapter is expected to call this after each selection change.
        mTvTitle.text = "已选中${size}项"
        // With 8 rows, a count of 8 sets allSelected, so the next select-all tap clears the
        // selection instead. An empty list with a count of 0 also counts as all selected.
        if (size == mAdapter.itemCount) {
            mTvSelectedAll.text = "非全选"
            allSelected = true
        } else {
            mTvSelectedAll.text = "全选"
            allSelected = false
        }
    }
}
