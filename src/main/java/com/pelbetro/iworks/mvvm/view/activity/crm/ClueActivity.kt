/*
 * Shows a ClueAdapter list built from eight empty strings inside a vertically laid-out list with
 * 12dp spacing. The layout, spacing and adapter are set up in initData, and the back handler
 * closes the screen.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import com.alnonor.frame.extend.DimensionUtils
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ClueAdapter
import kotlinx.android.synthetic.main.activity_crm_clue.*

class ClueActivity : BaseActivity() {

    companion object {
        fun launch(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, ClueActivity::class.java))
        }
    }

    // Created the first time initData assigns it to the list.
    private val mAdapter by lazy { ClueAdapter(mContext, listOf("", "", "", "", "", "", "", "")) }

    override fun getLayoutId(): Int {
        return R.layout.activity_crm_clue
    }

    override fun initView() {
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Each item gets 12dp below it, and only the first item also gets 12dp above it.
                // Example: with three items the gaps are 12dp at the top, 12dp between items, and
                // 12dp after the last one.
                return Rect(0, if (position == 0) DimensionUtils.dp2px(this@ClueActivity, 12f) else 0, 0, DimensionUtils.dp2px(this@ClueActivity, 12f))
            }
        }
        )).setNestedScrollingDisabled().adapter = mAdapter
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onScreenClick(v: View) {

    }

    fun onSearchClick(v: View) {

    }
}
