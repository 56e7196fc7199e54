/*
 * Shows a read-only summary of one attendance group's rules. The group arrives as a serializable
 * extra under the key "info", which the companion start method puts, and is read lazily on first
 * access. initData fills the screen in one pass: the current user's avatar and name from
 * AppManager's live data, then the group name, the list of times, make-up and field clock rules,
 * and the location, Wi-Fi, device and admin names. The location, Wi-Fi and device layouts are
 * hidden when their list is null or empty.
 */
package com.pelbetro.iworks.mvvm.view.activity.attendance

import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.GroupInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.attendance.clockin.RuleTimeAdapter
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.RecyclerView

/**
 * @message 考勤规则页
 */
class RuleActivity : BaseActivity() {

    /**
     * The cast expects the "info" extra that start puts, and it is evaluated on first use in
     * initData.
     */
    private val mGroupInfoBean by lazy { intent.getSerializableExtra("info") as GroupInfoBean }

    companion object Launcher {
        /**
         * Attaches the group through the Serializable overload of putExtra, matching the
         * getSerializableExtra read above.
         */
        fun start(activity: AppCompatActivity, info: GroupInfoBean) {
            activity.startActivity(
                Intent(activity, RuleActivity::class.java)
                    .putExtra("info", info)
            )
        }
    }

    override fun getLayoutId() = R.layout.activity_attendance_rule

    override fun initView() {
    }

    override fun initData() {
        // The live data may have no value yet, and then the avatar and name views keep whatever
        // the layout gives them.
        val user = AppManager.getInstance().userInfoLiveData.value
        if (user != null) {
            findViewById<AvatarLayout>(R.id.mLayoutAvatar)
                .setAvatar(user.avatar, user.nickName)
            val name = findViewById<TextView>(R.id.mTvName)
            name.text = user.nickName
        }
        val info = mGroupInfoBean ?: return
        val group = findViewById<TextView>(R.id.mTvGroup)
        group.text = "考勤组 : ${info.name}"
        //时间
        val recyclerView = findViewById<RecyclerView>(R.id.mLvTime)
        // Every row gets the same 16dp top offset, converted to pixels, whatever its position.
        val rectProvider = object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                return Rect(0, dp2px(mContext, 16f), 0, 0)
            }
        }
        // Nested scrolling is turned off so the list scrolls with its parent, and the adapter gets
        // the group's times as given.
        recyclerView
            .initLinearLayoutManager(decoration = DividerItemDecoration(rectProvider))
            .setNestedScrollingDisabled()
            .adapter = RuleTimeAdapter(mContext, info.times)
        //补卡规则
        val supplementTitle = findViewById<TextView>(R.id.mTvSupplementTitle)
        // An isSupplement of 0 shows the allowed title and the detail line below, and any other
        // value shows the refusal title and hides the detail.
        supplementTitle.text =
            if (info.isSupplement == 0) "缺卡后可以打卡"
            else "缺卡后不允许打卡"
        val supplementContent = findViewById<TextView>(R.id.mTvSupplementContent)
        supplementContent.visibility =
            if (info.isSupplement == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The text is set even when hidden: a count of 3 and a date of 7 read as at most 3
        // make-ups a month, for misses within the past 7 days.
        supplementContent.text =
            "每月最多补卡" + info.supplementCount +
                    "次，可补过去" + info.supplementDate + "天内的缺卡"
        //外勤规则
        val outTitle = findViewById<TextView>(R.id.mTvFieldClockTitle)
        outTitle.text =
            if (info.isFieldClock == 0) "允许外勤"
            else "不允许外勤"
        val outContent = findViewById<TextView>(R.id.mTvFieldClockContent)
        outContent.visibility =
            if (info.isFieldClock == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The approval note is appended only when isFieldClockApprove is 0.
        outContent.text =
            "不在考勤范围内时可外勤打卡" +
                    if (info.isFieldClockApprove == 0) ",外勤打卡需审批" else ""
        //位置
        if (info.locations.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.mLayoutLocation).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mLayoutLocation).visibility = View.VISIBLE
            //用换行链接到一起, 除了最后一个
            val locationBuilder = StringBuffer()
            // A newline follows every name except the one at the last index, so names A, B and C
            // appear on three lines with no trailing blank line.
            info.locations?.forEachIndexed { index, location ->
                locationBuilder.append(location.name)
                if (index != info.locations!!.size - 1) {
                    locationBuilder.append("\n")
                }
            }
            findViewById<TextView>(R.id.mTvLocation).text = locationBuilder
        }
        //wifi
        if (info.wifis.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.mLayoutWifi).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mLayoutWifi).visibility = View.VISIBLE
            //用换行链接到一起, 除了最后一个
            val wifiBuilder = StringBuffer()
            // Joined the same way as the location names above.
            info.wifis?.forEachIndexed { index, wifi ->
                wifiBuilder.append(wifi.name)
                if (index != info.wifis!!.size - 1) {
                    wifiBuilder.append("\n")
                }
            }
            findViewById<TextView>(R.id.mTvWifi).text = wifiBuilder
        }
        //设备
        if (info.devices.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.mLayoutDevice).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.mLayoutDevice).visibility = View.VISIBLE
            //用换行链接到一起, 除了最后一个
            val deviceBuilder = StringBuffer()
            // Joined the same way as the location names above.
            info.devices?.forEachIndexed { index, device ->
                deviceBuilder.append(device.name)
                if (index != info.devices!!.size - 1) {
                    deviceBuilder.append("\n")
                }
            }
            findViewById<TextView>(R.id.mTvDevice).text = deviceBuilder
        }
        //管理员
        if (!info.admins.isNullOrEmpty()) {
            //用 | 链接到一起, 除了最后一个
            val sb = StringBuffer()
            info.admins?.forEach {
                // Each admin is written through string templating, followed by a space, a bar and
                // a space.
                sb.append("$it | ")
            }
            if (sb.isNotEmpty()) {
                sb.delete(sb.length - 3, sb.length - 1)
            }
            findViewById<TextView>(R.id.mTvAdmin).text = sb
        }
    }

    fun onBackClick(v: View) {
        // Closes this screen and returns to the activity that started it.
        finish()
    }
}
