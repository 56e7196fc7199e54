/*
 * Shows the assistant items loaded by NoticeViewModel in a list and switches to a no-data layout
 * when the loaded list is empty. The observer set in initView copies each non-null result into the
 * same list the adapter was built with, then notifies the adapter. initData sets up the list and
 * its spacing, attaches the adapter and starts the first load. A result for request code 0 with
 * RESULT_OK loads the data again.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.assistant.AssistantItemBean
import com.pelbetro.iworks.bean.message.assistant.AssistantReadBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.JoinCompanyAdapter
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_me_join_company.*

class JoinCompanyActivity : BaseActivity() {
    companion object {
        /**
         * 打开页面
         */
        public fun startActivity(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, JoinCompanyActivity::class.java))
        }
    }

    // Created on first access; NewInstanceFactory builds the view model with its no-argument
    // constructor.
    private val viewModel: NoticeViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(NoticeViewModel::class.java) }
    // The adapter holds this same list, so it is changed in place and never reassigned; a new list
    // would leave the adapter showing the old items.
    private var items: MutableList<AssistantItemBean> = arrayListOf()
    private val adapter: JoinCompanyAdapter by lazy { JoinCompanyAdapter(mContext, items) }

    override fun getLayoutId(): Int = R.layout.activity_me_join_company

    override fun initView() {
        viewModel.assistantReadInfo.observe(this, Observer<AssistantReadBean> { t: AssistantReadBean? ->
            //读取信息
            if (t != null) {
                // A null result is ignored, which keeps the previous items and visibility.
                items.clear()
                items.addAll(t.list)
                adapter.notifyDataSetChanged()

                if (items.isEmpty()) {
                    mLvDisplay.visibility = View.GONE
                    mLayoutNoData.visibility = View.VISIBLE
                } else {
                    mLvDisplay.visibility = View.VISIBLE
                    mLayoutNoData.visibility = View.GONE
                }
            }
        })

    }

    override fun initData() {
        mLvDisplay.visibility = View.VISIBLE
        mLvDisplay.itemAnimator = null
        val manager = mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Each item gets 12dp left and right and 24dp below, and only position 0 gets 12dp
                // above, so later items are spaced by the 24dp bottom of the item before.
                return Rect(dp2px(this@JoinCompanyActivity, 12f),
                        if (position == 0) dp2px(this@JoinCompanyActivity, 12f) else 0,
                        dp2px(this@JoinCompanyActivity, 12f),
                        dp2px(this@JoinCompanyActivity, 24f))
            }
        }))
        manager.setNestedScrollingDisabled().adapter = adapter
        viewModel.loadAssistantRead(mContext)
    }

    override fun getStatusBarColorRes(): Int
        = R.color.color_light_gray

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a screen started with request code 0 that returns RESULT_OK triggers a reload.
        if (requestCode == 0 && resultCode == AppCompatActivity.RESULT_OK) {
            viewModel.loadAssistantRead(mContext)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }
}
