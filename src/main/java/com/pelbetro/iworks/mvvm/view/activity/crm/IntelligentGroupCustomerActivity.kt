/*
 * Shows the customers of one intelligent group and lets the user switch into a selection mode. The
 * title arrives as an intent extra from start and is read lazily, and the list is built once in
 * initData with eight placeholder rows. setSelectionMode swaps the back icon, title, select-all
 * label and bottom bar. updateSelectedCount keeps allSelected in step with the adapter's count,
 * and onSelectedAllClick reads that flag to decide which way to toggle. Back presses and the back
 * icon both go through handleBack, which leaves selection mode before it leaves the screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.IntelligentGroupCustomerAdapter
import kotlinx.android.synthetic.main.activity_crm_intelligent_group_customer.*

class IntelligentGroupCustomerActivity : BaseActivity() {

    companion object {
        fun start(
                activity: AppCompatActivity,
                title: String
        ) {
            val intent = Intent(activity, IntelligentGroupCustomerActivity::class.java)
            // The "title" key must match the one groupTitle reads, or the screen shows a null
            // title.
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }

    private var selectionMode: Boolean = false
    private var allSelected: Boolean = false
    // Read on first use rather than at construction, because the intent is not yet usable while
    // the activity's fields are initialised.
    private val groupTitle by lazy {
        intent.getStringExtra("title")
    }

    private val adapter by lazy {
        // Eight placeholder strings give an itemCount of 8, so updateSelectedCount marks
        // everything as selected only when it receives 8.
        IntelligentGroupCustomerAdapter(mContext, listOf("", "", "", "", "", "", "", ""))
    }

    override fun getLayoutId(): Int = R.layout.activity_crm_intelligent_group_customer

    override fun initView() {

    }

    override fun initData() {

        mTvTitle.text = groupTitle
        mTvSubTitle.text = "智能分组 合计0人"

        mLvDisplay
                .initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect? {
                        // Every row gets 12dp below it, and only the first row gets 12dp above it,
                        // so rows are spaced 12dp apart rather than 24dp.
                        return Rect(
                                0,
                                if (position == 0) {
                                    dp2px(mContext, 12.0F)
                                } else {
                                    0
                                },
                                0,
                                dp2px(mContext, 12.0F)
                        )
                    }
                }))
                .setNestedScrollingDisabled()
                .adapter = adapter
    }

    private fun handleBack() {
        // Back first leaves selection mode, clearing the adapter's edit state, and only a second
        // back finishes the activity.
        if (selectionMode) {
            adapter.setEditMode(false)
            setSelectionMode(false)
        } else {
            finish()
        }
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        if (selectionMode) {
            mIvBack.setImageResource(R.drawable.ic_close)
            mTvTitle.text = "已选中0项"
            mTvSelectedAll.visibility = View.VISIBLE
            mTvSelectedAll.text = "全选"
            mLayoutBottom.visibility = View.VISIBLE
        } else {
            mIvBack.setImageResource(R.drawable.ic_back)
            mTvTitle.text = groupTitle
            mTvSelectedAll.visibility = View.GONE
            mTvSelectedAll.text = "全选"
            mLayoutBottom.visibility = View.GONE
        }
        // Both branches reset the flag, so after entering or leaving selection mode the next
        // select-all tap always selects.
        allSelected = false
    }

    // Shows the number of selected items and whether all of them are selected
    fun updateSelectedCount(selectCount: Int) {
        mTvTitle.text = "已选中${selectCount}项"
        // With 8 rows, a count of 8 sets allSelected and switches the label, while 7 clears it, so
        // the next select-all tap then selects all rows again.
        if (selectCount == adapter.itemCount) {
            mTvSelectedAll.text = "非全选"
            allSelected = true
        } else {
            mTvSelectedAll.text = "全选"
            allSelected = false
        }
    }

    fun onBackClick(view: View) {
        handleBack()
    }

    override fun onBackPressed() {
        handleBack()
    }

    fun onMoveToGroupClick(view: View) {
        // Launched for a result with request code 0, so any result comes back to this activity's
        // onActivityResult.
        MoveToGroupActivity.start(mActivity, 0)
    }

    fun onSelectedAllClick(view: View) {
        // The branch follows allSelected, which only updateSelectedCount and setSelectionMode update, so
        // the adapter must report the count back after selectAll or clearSelection for the next
        // tap to toggle.
        if (allSelected) {
            adapter.clearSelection()
        } else {
            adapter.selectAll()
        }
    }

    fun onSendMessageClick(view: View) {
        // The smsto URI carries no recipients, so the user chooses them in the SMS app.
        startActivity(Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:")))
    }

}
