/*
 * Attendance settings screen. initView fills the clock-in and clock-out reminder labels with fixed
 * text, and initData wires the back row to finish the host activity and the help row to open
 * FastClockinRuleActivity.
 */
package com.pelbetro.iworks.mvvm.view.fragment.attendance.home

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.attendance.setting.FastClockinRuleActivity
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_attendance_home_setting.*

class SettingFragment : BaseFragment() {

    companion object {
        fun newInstance() = SettingFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_attendance_home_setting
    }

    override fun initData() {
        mLayoutBack.setOnClickListener {
            mActivity.finish()
        }
        mLayoutGotoWork.setOnClickListener {
        }
        mLayoutGooffWork.setOnClickListener {
        }
        mLayoutHelp.setOnClickListener {
            // mActivity is passed as the context from which the rule screen is started.
            FastClockinRuleActivity.start(mActivity)
        }
    }

    override fun initView() {
        // These are fixed labels, "5 minutes before work starts" and "5 minutes before work ends".
        // Nothing here reads a stored setting.
        mTvGotoWork.text = "上班前5分钟"
        mTvGooffWork.text = "下班前5分钟"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
