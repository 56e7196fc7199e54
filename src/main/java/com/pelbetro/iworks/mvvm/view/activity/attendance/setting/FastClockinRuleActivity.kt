/*
 * Shows the activity_attendance_setting_fast_clockin_rule layout and loads or binds nothing, since
 * both init hooks are empty.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance.setting

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity

class FastClockinRuleActivity : BaseActivity() {
    override fun initData() {

    }

    override fun initView() {

    }

    override fun getLayoutId() = R.layout.activity_attendance_setting_fast_clockin_rule

    companion object {
        /**
         * Launches the screen with a bare intent carrying no extras; onBackClick only finishes it.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, FastClockinRuleActivity::class.java))
        }
    }

    fun onBackClick(v: View) {
        finish()
    }
}
