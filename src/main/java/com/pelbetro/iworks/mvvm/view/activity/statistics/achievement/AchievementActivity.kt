/*
 * Shows a user's achievement statistics as a personal page and, when the caller's "teamEnable"
 * extra is true, a second team page in a ViewPager that cannot be swiped, so the two tab labels
 * switch pages. Clicking the department label opens ChooseDepartmentActivity with request code 0.
 * A confirmed result from it updates the department label and refreshes the TeamFragment. The
 * current department id is available through getSelectedDepartmentId.
 */
package com.pelbetro.iworks.mvvm.view.activity.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.TabAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.PersonalFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.TeamFragment
import kotlinx.android.synthetic.main.activity_statistics_achievement.*

class AchievementActivity : BaseActivity() {

    private val teamEnableLazy by lazy {
        intent.getBooleanExtra("teamEnable", false)
    }

    private val fragments = mutableListOf<BaseFragment>()
    // Nullable because onActivityResult assigns it through data?, which gives null when the result
    // has no Intent.
    private var departmentId:Int? = 0
    private var departmentName:String? = ""

    override fun getLayoutId(): Int = R.layout.activity_statistics_achievement

    override fun initView() {
    }

    override fun initData() {
        departmentId = intent.getIntExtra("departmentId", 0)
        departmentName = intent.getStringExtra("departmentName") ?: ""

        // With teams enabled the personal page comes first at index 0 and the team page at index
        // 1, and the personal tab starts highlighted; otherwise only the personal page exists.
        if (getTeamEnable()) {
            mTvPersonal.visibility = View.VISIBLE
            mTvTeam.visibility = View.VISIBLE
            fragments.add(PersonalFragment())
            fragments.add(TeamFragment())

            mTvPersonal.text = ""
            mTvPersonal.setTextColor(getColor(mContext, R.color.color_blue))
        } else {
            mTvPersonal.visibility = View.VISIBLE
            mTvTeam.visibility = View.GONE
            fragments.add(PersonalFragment())

            mTvPersonal.text = ""
            mTvPersonal.setTextColor(getColor(mContext, R.color.color_text_1))
        }
        // The team tab always starts unhighlighted, because page 0 is shown first.
        mTvTeam.text = ""
        mTvTeam.setTextColor(getColor(mContext, R.color.color_text_1))

        mVpDisplay.setScrollEnabled(false)
        // A limit equal to the page count (1 or 2) keeps every page alive, so switching tabs never
        // recreates a fragment.
        mVpDisplay.offscreenPageLimit = fragments.size
        mVpDisplay.adapter = TabAdapter(supportFragmentManager, fragments, "", "")
        mVpDisplay.currentItem = 0

        mTvDepartment.text = departmentName

    }

    override fun getStatusBarColorRes(): Int = R.color.color_light_gray

    fun getSelectedDepartmentId(): Int? = departmentId

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Reads the same extra keys that ChooseDepartmentActivity.onConfirmClick
                    // writes.
                    departmentId = data?.getIntExtra("", 0)
                    departmentName = data?.getStringExtra("name")
                    mTvDepartment.text = departmentName

                    // A TeamFragment exists only at index 1, when teams are enabled and the list
                    // holds two pages.
                    if (fragments.size == 2) {
                        if (fragments[1] is TeamFragment) {
                            (fragments[1] as TeamFragment).refresh()
                        }
                    }
                }
            }
        }
    }

    fun onBackClick(v:View){
        finish()
    }

    fun onDepartmentClick(v:View){
        // Request code 0 matches the only branch handled in onActivityResult.
        ChooseDepartmentActivity.start(mActivity, departmentId, departmentName, 0)
    }

    fun onPersonalClick(v:View){
        // With a single page there is nothing to switch to, so the click is ignored.
        if (!getTeamEnable()) return
        mVpDisplay.currentItem = 0

        mTvPersonal.setTextColor(getColor(mContext, R.color.color_blue))
        mTvTeam.setTextColor(getColor(mContext, R.color.color_text_1))
        // The department selector applies only to the team page, so it is hidden here and shown in
        // onTeamClick.
        mLayoutDepartment.visibility = View.GONE
    }

    fun onTeamClick(v:View){
        if (!getTeamEnable()) return
        mVpDisplay.currentItem = 1

        mTvPersonal.setTextColor(getColor(mContext, R.color.color_text_1))
        mTvTeam.setTextColor(getColor(mContext, R.color.color_blue))
        mLayoutDepartment.visibility = View.VISIBLE
    }

    // The flag is read from the intent once and cached for later clicks.
    private fun getTeamEnable() = teamEnableLazy

    companion object {

        /**
         * 跳转至此页面。
         */
        fun start(activity: AppCompatActivity, teamEnable: Boolean, departmentId:Int?, departmentName:String?) {
            // A null id or name is stored as a null extra, which initData reads back as its
            // defaults.
            activity.startActivity(
                    Intent(activity, AchievementActivity::class.java)
                            .putExtra("teamEnable", teamEnable)
                            .putExtra("departmentId", departmentId)
                            .putExtra("departmentName", departmentName)
            )
        }

    }

}
