/*
 * Shows a fixed list of entries chosen by the "type" extra under the title from the "title" extra.
 * start writes both extras. The adapter's list is picked lazily from the type when initData first
 * touches it.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.IntelligentGroupAdapter
import kotlinx.android.synthetic.main.activity_crm_intelligent_group.*

/**
 * 功能：智能分组
 */
class IntelligentGroupActivity : BaseActivity() {
    private val mTitle by lazy { intent.getStringExtra("title") }

    // Defaults to 0 when the extra is missing, which shows the company entries.
    private val mType by lazy { intent.getIntExtra("type", 0) }
    private val mAdapter: IntelligentGroupAdapter by lazy {
        IntelligentGroupAdapter(
                mContext, when (mType) {
            0 -> listOf("示例企业甲", "示例企业乙", "示例企业丙", "示例企业丁")
            1 -> listOf("青岛", "济南", "北京")
            2 -> listOf("一天内", "1周内", "1月内", "半年内")
            else -> listOf("")
        }
        )
    }

    override fun getLayoutId(): Int = R.layout.activity_crm_intelligent_group

    override fun initView() {
    }

    override fun initData() {
        mTvTitle.text = mTitle
        mAdapter.let { adapter ->
            mLvDisplay.initLinearLayoutManager()
                    .setNestedScrollingDisabled()
                    .setAdapter(adapter)
        }

    }

    fun onBackClick(v: View) {
        finish()
    }

    companion object {
        /**
         * GroupActivity passes type 0 for companies, 1 for cities and 2 for contact-time ranges.
         */
        fun start(activity: AppCompatActivity, title: String, type: Int) {
            val starter = Intent(activity, IntelligentGroupActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("type", type)
            activity.startActivity(starter)
        }
    }
}
