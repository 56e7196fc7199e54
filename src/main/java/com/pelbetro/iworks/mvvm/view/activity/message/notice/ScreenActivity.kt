/*
 * Shows a three-column grid of notice filter labels and returns the chosen one to the fragment
 * that opened it. The launch intent carries the current status, which the adapter receives along
 * with the five labels, and finishWithResult sends back a status and a name.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.notice

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.notice.ScreenAdapter
import com.pelbetro.iworks.mvvm.view.fragment.notice.HomeFragment
import kotlinx.android.synthetic.main.activity_message_notice_screen.*

class ScreenActivity : BaseActivity() {

    companion object {
        fun start(activity: AppCompatActivity, fragment: HomeFragment, status: Int, requestCode: Int) {
            // Starting through the fragment sends the result to that fragment's onActivityResult
            // with this requestCode.
            activity.startActivityFromFragment(fragment as Fragment, Intent(activity, ScreenActivity::class.java)
                    .putExtra("status", status), requestCode)
        }
    }

    // Falls back to 0 when the launcher passed no status.
    private val status by lazy { intent.getIntExtra("status", 0) }
    private val adapter by lazy {
        ScreenAdapter(mContext, status, listOf("全部", "已读", "未读", "已签", "未签"))
    }

    override fun getLayoutId(): Int = R.layout.activity_message_notice_screen

    override fun initView() {}

    override fun initData() {
        mLvDisplay.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            // Every grid cell gets only a 16dp bottom gap, so rows are spaced but columns are not.
            override fun getRect(position: Int) = Rect(0, 0, 0, dp2px(mContext, 16f))
        })).setNestedScrollingDisabled().adapter = adapter
    }

    fun finishWithResult(status: Int, name: String) {
        // Waits 200 ms before setting the result and closing.
        Handler().postDelayed({
            setResult(Activity.RESULT_OK, Intent().putExtra("status", status).putExtra("name", name))
            finish()
        }, 200)
    }

    fun onBackClick(v: View) {
        // Closes without setting a result, so the caller receives RESULT_CANCELED.
        finish()
    }
}
