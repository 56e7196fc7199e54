/*
 * Shows four single-choice filter grids and returns the chosen filter values to the caller as an
 * activity result. start passes the current values as nullable Int extras. The lazy fields turn
 * each value into the position to preselect in its ScreenAdapter, and onConfirmClick turns the
 * selected positions back into values under the same keys. A missing value and an empty selection
 * both mean no filter for that group. Back returns no result.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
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
import com.pelbetro.iworks.mvvm.view.adapter.clue.ScreenAdapter
import kotlinx.android.synthetic.main.activity_clue_screen.*

class ScreenActivity : BaseActivity() {
    companion object {
        fun start(activity: AppCompatActivity, phone: Int?, active: Int?, follow: Int?, create: Int?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ScreenActivity::class.java)
                    .putExtra("phone", phone)
                    .putExtra("active", active)
                    .putExtra("follow", follow)
                    .putExtra("create", create), requestCode)
        }
    }

    // Filter values from the intent are mapped to the position preselected in each adapter
    private val mPhone: Int? by lazy {
        // -1 is the default when the extra is absent and means nothing is preselected; 1 maps to
        // position 0 and any other number to position 1.
        when (intent.getIntExtra("phone", -1)) {
            -1 -> null
            1 -> 0
            else -> 1
        }
    }

    private val mActive: Int? by lazy {
        // For example, 3 preselects position 1, and any value other than -1, 0 or 3, such as 7,
        // falls to position 2, the last of the three labels.
        when (intent.getIntExtra("active", -1)) {
            -1 -> null
            0 -> 0
            3 -> 1
            else -> 2
        }
    }

    private val mFollow: Int? by lazy {
        when (intent.getIntExtra("follow", -1)) {
            -1 -> null
            0 -> 0
            3 -> 1
            7 -> 2
            else -> 3
        }
    }

    private val mCreate: Int? by lazy {
        when (intent.getIntExtra("create", -1)) {
            -1 -> null
            0 -> 0
            3 -> 1
            7 -> 2
            else -> 3
        }
    }

    // Each adapter gets its preselected position and its labels; label order must match the
    // position mappings here and in onConfirmClick.
    private val mMobileAdapter: ScreenAdapter by lazy { ScreenAdapter(mContext, mPhone, listOf("有手机号", "无手机号")) }

    private val mActiveAdapter: ScreenAdapter by lazy { ScreenAdapter(mContext, mActive, listOf("今日活跃", "3日内活跃", "7日内活跃")) }

    private val mFollowAdapter: ScreenAdapter by lazy { ScreenAdapter(mContext, mFollow, listOf("今日跟进", "3日内跟进", "7日内跟进", "30日内跟进")) }

    private val mCreateAdapter: ScreenAdapter by lazy { ScreenAdapter(mContext, mCreate, listOf("今日创建", "3日内创建", "7日内创建", "30日内创建")) }

    override fun getLayoutId(): Int {
        return R.layout.activity_clue_screen
    }

    override fun initView() {}

    override fun initData() {
        // Three-column grid: the returned rect gives 16dp on the left of column 0 and on the right
        // of column 2, nothing on the sides of the middle column, and 12dp below every cell;
        // position 5 gives 5 % 3 = 2, so it gets the right-hand 16dp.
        mLvMobile.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val left = dp2px(mContext, 16f)
                val right = dp2px(mContext, 12f)
                return Rect(if (position % 3 == 0) left else 0, 0, if (position % 3 == 2) left else 0, right)
            }
        })).setNestedScrollingDisabled().adapter = mMobileAdapter
        mLvActive.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val left = dp2px(mContext, 16f)
                val right = dp2px(mContext, 12f)
                return Rect(if (position % 3 == 0) left else 0, 0, if (position % 3 == 2) left else 0, right)
            }
        })).setNestedScrollingDisabled().adapter = mActiveAdapter
        mLvFollow.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val left = dp2px(mContext, 16f)
                val right = dp2px(mContext, 12f)
                return Rect(if (position % 3 == 0) left else 0, 0, if (position % 3 == 2) left else 0, right)
            }
        })).setNestedScrollingDisabled().adapter = mFollowAdapter
        mLvCreate.initGridLayoutManager(3, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val left = dp2px(mContext, 16f)
                val right = dp2px(mContext, 12f)
                return Rect(if (position % 3 == 0) left else 0, 0, if (position % 3 == 2) left else 0, right)
            }
        })).setNestedScrollingDisabled().adapter = mCreateAdapter
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onConfirmClick(v: View) {
        // Selected positions are mapped back to the filter values
        val phone = when (mMobileAdapter.getSelectedPosition()) {
            null -> null
            0 -> 1
            else -> 0
        }
        val active = when (mActiveAdapter.getSelectedPosition()) {
            null -> null
            0 -> 0
            1 -> 3
            else -> 7
        }
        val follow = when (mFollowAdapter.getSelectedPosition()) {
            null -> null
            0 -> 0
            1 -> 3
            2 -> 7
            else -> 30
        }
        val create = when (mCreateAdapter.getSelectedPosition()) {
            null -> null
            0 -> 0
            1 -> 3
            2 -> 7
            else -> 30
        }
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("phone", phone)
                .putExtra("active", active)
                .putExtra("follow", follow)
                .putExtra("create", create))
        finish()
    }

    // Only clears what is shown; nothing reaches the caller until onConfirmClick, where each
    // cleared group is returned as null.
    fun onResetClick(v: View) {
        mMobileAdapter.clearSelection()
        mActiveAdapter.clearSelection()
        mFollowAdapter.clearSelection()
        mCreateAdapter.clearSelection()
    }
}
