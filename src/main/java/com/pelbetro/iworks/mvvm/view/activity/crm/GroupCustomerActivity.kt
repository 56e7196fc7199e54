/*
 * Shows the customers in one group, using the title passed by start, and switches the header and
 * bottom bar between normal and selection mode. In selection mode the back icon becomes a close
 * icon, and a select-all toggle and a bottom bar appear. onSelectedAllClick asks the adapter to
 * select or clear all items, and updateSelectedCount then rewrites the title and the allSelected
 * flag from the count it receives. The on-screen back button and the system back key both go
 * through handleBackPress, which leaves selection mode before it closes the page.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import com.alnonor.frame.extend.DimensionUtils
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.GroupCustomerAdapter
import kotlinx.android.synthetic.main.activity_crm_group_customer.*

/**
 * 功能：用户分组
 */
class GroupCustomerActivity : BaseActivity() {
    // Read from the "title" extra, which start always supplies; it is null if the activity is
    // launched without it.
    private val mTitle by lazy { intent.getStringExtra("title") }
    private val mAdapter: GroupCustomerAdapter by lazy { GroupCustomerAdapter(mContext, listOf("", "", "", "", "", "", "", "")) }
    private var selectionMode: Boolean = false
    private var allSelected: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_crm_group_customer

    override fun initView() {
    }

    override fun initData() {
        mTvTitle.text = mTitle
        // The subtitle count is fixed at 0 here.
        mTvSubTitle.text = "我的分组 合计0人"
        mAdapter.let { adapter ->
            mLvDisplay.initLinearLayoutManager(
                    decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                        // With a 12dp spacing, position 0 gets 12dp above and 12dp below, and
                        // every later item gets 12dp below only, so there is a 12dp gap above the
                        // first item and after each one.
                        override fun getRect(position: Int): Rect {
                            return Rect(0, if (position == 0) DimensionUtils.dp2px(this@GroupCustomerActivity, 12f) else 0,
                                    0, DimensionUtils.dp2px(this@GroupCustomerActivity, 12f))
                        }
                    })
            )
                    .setNestedScrollingDisabled()
                    .setAdapter(adapter)
        }
    }

    // Changes only this activity's views and flags; handleBackPress also tells the adapter
    // separately.
    fun setSelectionMode(selected: Boolean) {
        this.selectionMode = selected
        if (selectionMode) {
            mIvBack.setImageResource(R.drawable.ic_close)
            mTvTitle.text = "已选中0项"
            mTvSelectedAll.visibility = View.VISIBLE
            mTvSelectedAll.text = "全选"
            mLayoutBottom.visibility = View.VISIBLE
        } else {
            mIvBack.setImageResource(R.drawable.ic_back)
            mTvTitle.text = mTitle
            mTvSelectedAll.visibility = View.GONE
            mTvSelectedAll.text = "全选"
            mLayoutBottom.visibility = View.GONE
        }
        // Reset in both branches, so the first select-all click after a mode change selects
        // everything.
        allSelected = false

    }

    fun onBackClick(v: View) {
        handleBackPress()
    }

    // super is not called, so the system back key leaves selection mode without closing the page.
    override fun onBackPressed() {
        handleBackPress()
    }


    fun onMoveToGroupClick(v: View) {
        MoveToGroupActivity.start(mActivity, 0)
    }

    // Only asks the adapter to change; the title and allSelected are updated when the adapter
    // reports the new count through updateSelectedCount.
    fun onSelectedAllClick(v: View) {
        if (allSelected) {
            mAdapter.clearSelection()
        } else {
            mAdapter.selectAll()
        }
    }

    // With 8 items, a count of 8 sets the label to "非全选" and allSelected to true, while a count of
    // 3 sets the label to "全选" and the flag to false. An empty list with a count of 0 counts as
    // all selected.
    fun updateSelectedCount(count: Int) {
        mTvTitle.text = "已选中${count}项"
        allSelected = if (count == mAdapter.itemCount) {
            mTvSelectedAll.text = "非全选"
            true
        } else {
            mTvSelectedAll.text = "全选"
            false
        }
    }

    fun onSendMessageClick(v: View) {
        val uri = Uri.parse("smsto:110;120;122;119")
        startActivity(Intent(Intent.ACTION_SENDTO, uri))
    }

    // Leaves selection mode first; only closes the page when not selecting
    private fun handleBackPress() {
        if (selectionMode) {
            mAdapter.setSelectionMode(false)
            setSelectionMode(false)
        } else {
            finish()
        }
    }

    companion object {
        /**
         * The "title" key matches the one mTitle reads.
         */
        fun start(activity: AppCompatActivity, title: String) {
            val starter = Intent(activity, GroupCustomerActivity::class.java)
                    .putExtra("title", title)
            activity.startActivity(starter)
        }
    }
}
