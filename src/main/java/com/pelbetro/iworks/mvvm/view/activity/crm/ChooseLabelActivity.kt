/*
 * Shows three three-column grids of label choices, each backed by its own lazily built
 * ChooseLabelAdapter. start opens the screen for a result. initData binds each grid to its adapter
 * and gives it an item decoration that pads only the outer columns. onResetClick clears the
 * selection in all three adapters. onConfirmClick and onBackClick both just close the screen
 * without setting a result.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseLabelAdapter
import com.pelbetro.iworks.widget.RecyclerView

/**
 * 选择标签
 */
class ChooseLabelActivity : BaseActivity() {
    companion object {
        /**
         * Because this screen never calls setResult, the caller always receives RESULT_CANCELED
         * for requestCode.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, ChooseLabelActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Each adapter is built only when its delegated property is first read, which normally happens
     * in initData. The integer passed with the data is different for each of the three groups.
     */
    private val group1Lazy = lazy {
        val data = listOf("普通客户","其他客户其他客户其他","重点客户","客户","客户")
        ChooseLabelAdapter(mContext, 1, data)
    }
    private val group2Lazy = lazy {
        val data = listOf("普通客户","其他客户","重点客户","客户","客户")
        ChooseLabelAdapter(mContext, 2, data)
    }
    private val group3Lazy = lazy {
        val data = listOf("普通客户","其他客户","重点客户","客户","客户")
        ChooseLabelAdapter(mContext, 0, data)
    }

    private val mGroup1Adapter: ChooseLabelAdapter by group1Lazy
    private val mGroup2Adapter: ChooseLabelAdapter by group2Lazy
    private val mGroup3Adapter: ChooseLabelAdapter by group3Lazy


    override fun getLayoutId(): Int {
        return R.layout.activity_crm_choose_label
    }

    override fun initView() {

    }

    override fun initData() {
        //分组1
        val mLvGroup1 = findViewById<RecyclerView>(R.id.mLvGroup1)
        // getRect picks padding from the column, position % 3. Position 0 or 3 gets 16 dp on the
        // left, position 2 or 5 gets 16 dp on the right, and position 1 or 4 gets none. Every item
        // gets 12 dp at the bottom and 0 at the top. This mapping from position to column holds
        // only while each item takes one cell.
        mLvGroup1.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider{
            override fun getRect(position: Int): Rect {
                // The dp values are converted again on every getRect call, so they follow the
                // current display density.
                val leftRightPadding = dp2px(mContext,16f)
                val topBottomPadding = dp2px(mContext,12f)
                return Rect(if(position % 3 == 0) leftRightPadding else 0, 0, if(position % 3 == 2) leftRightPadding else 0, topBottomPadding)
            }
        })).setNestedScrollingDisabled().adapter = mGroup1Adapter

        //分组2
        val mLvGroup2 = findViewById<RecyclerView>(R.id.mLvGroup2)
        // Uses the same three-column padding rule as the first group.
        mLvGroup2.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider{
            override fun getRect(position: Int): Rect {
                val leftRightPadding = dp2px(mContext,16f)
                val topBottomPadding = dp2px(mContext,12f)
                return Rect(if(position % 3 == 0) leftRightPadding else 0, 0, if(position % 3 == 2) leftRightPadding else 0, topBottomPadding)
            }
        })).setNestedScrollingDisabled().adapter = mGroup2Adapter

        //分组3
        val mLvGroup3 = findViewById<RecyclerView>(R.id.mLvGroup3)
        // Uses the same three-column padding rule as the first group.
        mLvGroup3.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider{
            override fun getRect(position: Int): Rect {
                val leftRightPadding = dp2px(mContext,16f)
                val topBottomPadding = dp2px(mContext,12f)
                return Rect(if(position % 3 == 0) leftRightPadding else 0, 0, if(position % 3 == 2) leftRightPadding else 0, topBottomPadding)
            }
        })).setNestedScrollingDisabled().adapter = mGroup3Adapter

    }


    fun onBackClick(v: View) {
        finish()
    }

    /**
     * finish() without setResult gives the caller the same cancelled result as going back.
     */
    fun onConfirmClick(v: View) {
        finish()
    }

    fun onResetClick(v: View) {
        //重置
        mGroup1Adapter.clearSelection()
        mGroup2Adapter.clearSelection()
        mGroup3Adapter.clearSelection()
    }
}
