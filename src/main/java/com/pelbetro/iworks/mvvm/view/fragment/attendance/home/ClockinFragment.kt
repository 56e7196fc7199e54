/*
 * Drives the home clock-in screen by observing group info, clock-in status and clock-in results
 * from AttendanceViewModel and mapping them onto a ClockinState, which updateState draws as the
 * big status button. initData loads the user and group info, starts a 500 ms clock timer and shows
 * NO_PERMISSION; once group info arrives, its observer moves the screen to LOCATION. Location
 * fixes arrive in requestLocation, whose type chooses between loading status, submitting a
 * clock-in and opening the remark dialog, while taps on the button go through loadClockStatus to
 * HomeActivity.setCurrentTabIndex. Two things move the screen back to LOCATION: a Handler loop
 * every three minutes and the timer reaching shift boundaries. Photos from onActivityResult are
 * compressed, uploaded to OSS and handed to the remark dialog.
 */
package com.pelbetro.iworks.mvvm.view.fragment.attendance.home

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.getColor
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.alnonor.frame.util.DateUtils
import com.alnonor.frame.util.HashUtil
import com.alnonor.frame.util.PhotoUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.ClockinStatusBean
import com.pelbetro.iworks.bean.attendance.GroupInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.BackgroundLocationManager
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.attendance.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.RuleActivity
import com.pelbetro.iworks.mvvm.view.activity.attendance.clockin.LocationFeedbackActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.view.dialog.attendance.ClockinRemarkDialog
import com.pelbetro.iworks.mvvm.view.dialog.attendance.ClockinResultDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import com.pelbetro.iworks.service.BackgroundService
import com.pelbetro.iworks.storage.StoragePaths
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.ClockinStatusLayout
import kotlinx.android.synthetic.main.fragment_attendance_home_clockin.*
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * 描述：首页打卡界面
 */
class ClockinFragment : BaseFragment() {

    companion object {

        /**
         * Takes no arguments; all setup happens in initView and initData.
         */
        fun newInstance(): ClockinFragment {
            return ClockinFragment()
        }

    }

    private var locationClient: AMapLocationClient? = null

    /**
     * Assigned in startClockTimer, called from initData, and cancelled in onDestroy, which reads
     * it as already started.
     */
    private lateinit var mTimer: Timer

    /**
     * Each dialog is kept in a field so that onDestroy can dismiss whichever one is still showing;
     * every new show overwrites the field.
     */
    private var resultDialog: ClockinResultDialog? = null
    private var repeatWarningDialog: TextViewDialog? = null
    private var confirmDialog: TextViewDialog? = null
    private var updateDialog: TextViewDialog? = null
    private var extraDialog: TextViewDialog? = null
    /**
     * Opened by requestLocation type 2. onActivityResult calls showImage on it after an upload, so
     * the same instance must still be held when the camera or gallery returns.
     */
    private var photoDialog: ClockinRemarkDialog? = null

    /**
     * WIFI BSSID
     */
    private var wifiBssid: String? = null

    /**
     * 经度
     */
    private var longitude: String? = null

    /**
     * 纬度
     */
    private var latitude: String? = null

    /**
     * 地址
     */
    private var address: String? = null

    /**
     * 上次打卡时间
     */
    private var lastClockTime: Long? = null

    /**
     * Created lazily and scoped to this fragment, so the observers in initView and the calls in
     * requestLocation share one AttendanceViewModel. Its LiveData values also serve as the current
     * status and group info read elsewhere.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(AttendanceViewModel::class.java)
    }

    /**
     * Starts at NONE so that the first updateState call always redraws, because updateState skips
     * any call that repeats the current state.
     */
    private var state = ClockinState.NONE

    /**
     * 打卡照片名称
     */
    private var photoName: String = ""

    /**
     * 打卡图片上传路径
     */
    private var uploadPath = ""

    /**
     * Message 0 drives a loop that reschedules itself. Each delivery re-enters LOCATION only while
     * both the content and status layouts are VISIBLE, then queues the next message 180000 ms
     * later. onHiddenChanged and onDestroy remove message 0 to break the loop.
     */
    private var handler = Handler(Handler.Callback {
        // 定时重新进入定位状态
        if (mLayoutContent != null && mLayoutContent.visibility == View.VISIBLE
                && mLayoutStatus != null && mLayoutStatus.visibility == View.VISIBLE) {
            updateState(ClockinState.LOCATION)
        }

        // 3分钟后继续执行
        it.target.sendEmptyMessageDelayed(0, 3 * 60 * 1000.toLong())
        // Returning false lets the Handler's own handleMessage run after this callback.
        false
    })

    override fun getLayoutId(): Int {
        return R.layout.fragment_attendance_home_clockin
    }

    override fun initView() {
        // A null group means the user has no attendance group, so the error layout replaces the
        // content and the state is not moved to LOCATION.
        mViewModel.getGroupInfo().observe(this, Observer<GroupInfoBean> { groupInfoBean ->
            if (groupInfoBean == null) {
                mTvGroup.text = "未设置考勤组"

                mTvGroupRule.visibility = View.GONE
                mTvRestTip.visibility = View.GONE
                mLayoutError.visibility = View.VISIBLE
                mLayoutContent.visibility = View.GONE
            } else {
                mTvGroup.text = "考勤组 : ${groupInfoBean.name}"
                mTvGroupRule.visibility = View.VISIBLE
                mTvRestTip.visibility = View.GONE
                mLayoutError.visibility = View.GONE
                mLayoutContent.visibility = View.VISIBLE

                // Moving to LOCATION disables the button, shows the spinning circle and passes
                // index 0 to HomeActivity.
                updateState(ClockinState.LOCATION)
            }
        })

        // Builds the two record rows and picks the next button state. ExistAttRecord == 1 shows a
        // row for that half of the day. The first half that still has no record supplies the
        // ClockStatus code that sets the state.
        mViewModel.getClockinStatus().observe(this, Observer<ClockinStatusBean> { clockinStatusBean ->
            val newState: ClockinState
            if (clockinStatusBean != null) {
                // A non-zero whatDay marks a rest day: the rest tip shows, both rows show 休息
                // instead of shift times, and the button asks for confirmation before clocking in.
                mTvRestTip.visibility = if (clockinStatusBean.whatDay != 0) View.VISIBLE else View.GONE

                //上班打卡记录
                if (clockinStatusBean.goWorkExistAttRecord == 1) {
                    mLayoutGoto.visibility = View.VISIBLE
                    // Codes 2, 3 and 4 offer 申请补卡 only when the group's isSupplement is 0. If
                    // group info is not loaded yet, the update button keeps whatever it showed
                    // before. Codes that are not listed, such as 5, leave the row's status
                    // unchanged.
                    when (clockinStatusBean.goWorkStatus) {
                        0 -> mLayoutGoto.setStatus(ClockinStatusLayout.Status.LACK).setUpdateButton(View.GONE)
                        1 -> mLayoutGoto.setStatus(ClockinStatusLayout.Status.NORMAL).setUpdateButton(View.GONE)
                        2 -> {
                            mLayoutGoto.setStatus(ClockinStatusLayout.Status.LATE)
                            val groupInfo = mViewModel.getGroupInfo().value
                            if (groupInfo != null) {
                                if (groupInfo.isSupplement == 0) {
                                    mLayoutGoto.setUpdateButton(View.VISIBLE, "申请补卡")
                                } else {
                                    mLayoutGoto.setUpdateButton(View.GONE)
                                }
                            }
                        }
                        3 -> {
                            mLayoutGoto.setStatus(ClockinStatusLayout.Status.LACK)
                            val groupInfo = mViewModel.getGroupInfo().value
                            if (groupInfo != null) {
                                if (groupInfo.isSupplement == 0) {
                                    mLayoutGoto.setUpdateButton(View.VISIBLE, "申请补卡")
                                } else {
                                    mLayoutGoto.setUpdateButton(View.GONE)
                                }
                            }
                        }
                        4 -> {
                            mLayoutGoto.setStatus(ClockinStatusLayout.Status.LACK)
                            val groupInfo = mViewModel.getGroupInfo().value
                            if (groupInfo != null) {
                                if (groupInfo.isSupplement == 0) {
                                    mLayoutGoto.setUpdateButton(View.VISIBLE, "申请补卡")
                                } else {
                                    mLayoutGoto.setUpdateButton(View.GONE)
                                }
                            }
                        }
                        6 -> mLayoutGoto.setStatus(ClockinStatusLayout.Status.NO_NEED).setUpdateButton(View.GONE)
                    }
                    // A missing time falls back to 0L, so the row still shows a formatted time
                    // rather than nothing. goWorkSpeed 0 turns on the setFastClockinVisible
                    // marker, and goWorkClockType 3 turns on the out marker.
                    mLayoutGoto.setDuration("上班打卡  " + DateUtils.format(clockinStatusBean.goWorkTime ?: 0L, "HH:mm"))
                            .setFastClockinVisible(if (clockinStatusBean.goWorkSpeed == 0) View.VISIBLE else View.GONE)
                            .setClockOutStatusVisible(if (clockinStatusBean.goWorkClockType == 3) View.VISIBLE else View.GONE)
                            .setAddress(clockinStatusBean.goWorkLocationName ?: "无")
                            .setClockTime(if (clockinStatusBean.whatDay == 0) "考勤时间  " + DateUtils.format(clockinStatusBean.goWorkShiftTime ?: 0L, "HH:mm") else "休息")
                    mLayoutGoto.setClickListener(View.OnClickListener { })
                } else {
                    mLayoutGoto.visibility = View.GONE
                }

                //下班打卡记录
                if (clockinStatusBean.offWorkExistAttRecord == 1) {
                    mLayoutGooff.visibility = View.VISIBLE
                    when (clockinStatusBean.offWorkStatus) {
                        0 -> mLayoutGooff.setStatus(ClockinStatusLayout.Status.LACK).setUpdateButton(View.GONE)
                        // Unlike the morning row, statuses 1, 4 and 6 here offer 更新打卡, which this
                        // row's click listener turns into a fresh clock-in.
                        1 -> mLayoutGooff.setStatus(ClockinStatusLayout.Status.NORMAL).setUpdateButton(View.VISIBLE, "更新打卡")
                        2 -> {
                            mLayoutGooff.setStatus(ClockinStatusLayout.Status.LEAVE_EARLY)
                            val groupInfo = mViewModel.getGroupInfo().value
                            if (groupInfo != null) {
                                if (groupInfo.isSupplement == 0) {
                                    mLayoutGooff.setUpdateButton(View.VISIBLE, "更新补卡")
                                } else {
                                    mLayoutGooff.setUpdateButton(View.GONE)
                                }
                            }
                        }
                        3 -> {
                            mLayoutGooff.setStatus(ClockinStatusLayout.Status.LACK)
                            val groupInfo = mViewModel.getGroupInfo().value
                            if (groupInfo != null) {
                                if (groupInfo.isSupplement == 0) {
                                    mLayoutGooff.setUpdateButton(View.VISIBLE, "申请补卡")
                                } else {
                                    mLayoutGooff.setUpdateButton(View.GONE)
                                }
                            }
                        }
                        4 -> mLayoutGooff.setStatus(ClockinStatusLayout.Status.LACK).setUpdateButton(View.VISIBLE, "更新打卡")
                        6 -> mLayoutGooff.setStatus(ClockinStatusLayout.Status.NO_NEED).setUpdateButton(View.VISIBLE, "更新打卡")
                    }
                    mLayoutGooff.setDuration("下班打卡  " + DateUtils.format(clockinStatusBean.offWorkTime ?: 0L, "HH:mm"))
                            .setFastClockinVisible(if (clockinStatusBean.offWorkSpeed == 0) View.VISIBLE else View.GONE)
                            .setClockOutStatusVisible(if (clockinStatusBean.offWorkClockType == 3) View.VISIBLE else View.GONE)
                            .setAddress(clockinStatusBean.offWorkLocationName ?: "无")
                            .setClockTime(if (clockinStatusBean.whatDay == 0) "考勤时间  " + DateUtils.format(clockinStatusBean.offWorkShiftTime ?: 0L, "HH:mm") else "休息")
                    // Only statuses 1, 2, 4 and 6 react. A tap applies the 15-second guard, then
                    // asks for confirmation and calls loadClockStatus(false, true), which shows
                    // the loading dialog and passes index 1 to HomeActivity.
                    mLayoutGooff.setClickListener(View.OnClickListener {
                        //更新下班打卡
                        when (clockinStatusBean.offWorkStatus) {
                            1, 2, 4, 6 -> {
                                // lastClockTime is stamped in requestLocation type 1. Example:
                                // stamped at 10:00:00 and tapped at 10:00:09 gives 9000 < 15000,
                                // so the warning shows and nothing is sent.
                                if (lastClockTime != null && System.currentTimeMillis() - lastClockTime!! < 15000) {
                                    repeatWarningDialog = TextViewDialog(mContext)
                                            .configure(content = "15秒内无法重复打卡哦~",
                                                    right = "确定",
                                                    rightTextColor = getColor(mContext, R.color.color_blue),
                                                    leftVisibility = View.GONE,
                                                    rightListener = View.OnClickListener {
                                                        repeatWarningDialog?.dismiss()
                                                    })
                                    repeatWarningDialog?.show()
                                    return@OnClickListener
                                }

                                updateDialog = TextViewDialog(mContext)
                                        .configure(content = "确定要更新打卡信息吗?",
                                                left = "取消",
                                                right = "确定",
                                                rightTextColor = getColor(mContext, R.color.color_blue),
                                                leftListener = View.OnClickListener {
                                                    updateDialog?.dismiss()
                                                },
                                                rightListener = View.OnClickListener {
                                                    updateDialog?.dismiss()
                                                    loadClockStatus(false, true)
                                                })
                                updateDialog?.show()
                            }
                        }
                    })
                } else {
                    mLayoutGooff.visibility = View.GONE
                }

                // Code mapping: 0 means not allowed, 1 normal, 2 late in the morning or early in
                // the evening, 4 out, 5 out of range. Any other code returns without changing the
                // state.
                if (clockinStatusBean.goWorkExistAttRecord == 0) {
                    newState = when (clockinStatusBean.goWorkClockStatus) {
                        0 -> ClockinState.NO_ENABLE
                        1 -> ClockinState.GO_TO_WORK
                        2 -> ClockinState.LATE
                        4 -> ClockinState.OUT
                        5 -> ClockinState.OUT_OF_RANGE
                        else -> return@Observer
                    }
                } else if (clockinStatusBean.offWorkExistAttRecord == 0) {
                    newState = when (clockinStatusBean.offWorkClockStatus) {
                        0 -> ClockinState.NO_ENABLE
                        1 -> ClockinState.GO_OFF_WORK
                        2 -> ClockinState.LEAVE_EARLY
                        4 -> ClockinState.OUT
                        5 -> ClockinState.OUT_OF_RANGE
                        else -> return@Observer
                    }
                } else {
                    // Both halves are recorded, so the content is hidden with INVISIBLE. This also
                    // stops the handler loop and the timer from re-entering LOCATION, because both
                    // require VISIBLE.
                    mLayoutContent.visibility = View.INVISIBLE
                    return@Observer
                }
            } else {
                // A status that is missing entirely is shown as out of range.
                newState = ClockinState.OUT_OF_RANGE
            }

            updateState(newState)
        })

        // Result of a clock-in submission; it closes any loading dialog opened by loadClockStatus.
        // A null result only stops the spinner. A result shows the result dialog, then relocates
        // to refresh the status if the button is still on screen; otherwise it passes index 0 to
        // HomeActivity.
        mViewModel.getClockinStatusUpdate().observe(this, Observer<ClockinStatusBean> { clockinResultBean ->
            loadingDialog.dismiss()

            if (clockinResultBean == null) {
                mVCircle.visibility = View.INVISIBLE
            } else {
                resultDialog = ClockinResultDialog(mContext, clockinResultBean)
                resultDialog?.show()
                if (mLayoutContent != null && mLayoutContent.visibility == View.VISIBLE && mLayoutStatus != null && mLayoutStatus.visibility == View.VISIBLE) {
                    updateState(ClockinState.LOCATION)
                } else {
                    (mActivity as HomeActivity).setCurrentTabIndex(0)
                }
            }
        })


        //返回
        mLayoutBack.setOnClickListener {
            mActivity.finish()
        }
        //规则
        mTvGroupRule.setOnClickListener {
            val groupInfo = mViewModel.getGroupInfo().value
            if (groupInfo != null) {
                RuleActivity.start(mActivity, groupInfo)
            }
        }
        //打卡
        mLayoutStatus.setOnClickListener {
            // In NO_PERMISSION the button acts as a retry that moves to LOCATION. In every other
            // state, taps are ignored while the spinner is visible.
            when (state) {
                ClockinState.NO_PERMISSION ->
                    updateState(ClockinState.LOCATION)

                else -> if (mVCircle.visibility != View.VISIBLE) {
                    if (lastClockTime != null && System.currentTimeMillis() - lastClockTime!! < 15000) {
                        repeatWarningDialog = TextViewDialog(mContext)
                                .configure(content = "15秒内无法重复打卡哦~"
                                        , right = "确定"
                                        , rightTextColor = getColor(mContext, R.color.color_blue)
                                        , leftVisibility = View.GONE
                                        , rightListener = View.OnClickListener {
                                    repeatWarningDialog?.dismiss()
                                })
                        repeatWarningDialog?.show()
                        return@setOnClickListener
                    }

                    val clockinStatus = mViewModel.getClockinStatus().value
                    // On a rest day the clock-in goes ahead only after the user confirms.
                    if (clockinStatus != null && clockinStatus.whatDay != 0) {
                        confirmDialog = TextViewDialog(mContext)
                                .configure(content = "今天是您的休息日,确定要打卡吗?"
                                        , left = "取消", right = "确定"
                                        , rightTextColor = getColor(mContext, R.color.color_blue)
                                        , leftListener = View.OnClickListener {
                                    confirmDialog?.dismiss()
                                }
                                        , rightListener = View.OnClickListener {
                                    confirmDialog?.dismiss()
                                    loadClockStatus(true)
                                })
                        confirmDialog?.show()
                    } else {
                        loadClockStatus(true)
                    }
                }
            }
        }

        //重新定位
        mTvReLocation.setOnClickListener {
            updateState(ClockinState.LOCATION)
        }

        //定位反馈
        mTvLocationFeedback.setOnClickListener {
            // Passes whatever the last fix left, which is null if no fix has arrived or the last
            // one came back null.
            LocationFeedbackActivity.start(mActivity, longitude, latitude, address)
        }


    }

    /**
     * Runs after initView. It loads the user and starts the group-info load, starts the timer, and
     * shows NO_PERMISSION until the group observer or a later call moves the state on.
     */
    override fun initData() {
        //加载用户信息
        loadUserInfo()

        //计时器开始
        startClockTimer()

        //未获得定位权限
        updateState(ClockinState.NO_PERMISSION, "未获得的定位权限")


    }

    /**
     * Entry point for the activity when location permission is missing. Since updateState skips
     * repeated states, calling it while already in NO_PERMISSION changes nothing.
     */
    fun showNoPermission() {
        updateState(ClockinState.NO_PERMISSION, "未获得的定位权限")
    }

    /**
     * 交给页面处理拍照请求
     */
    fun requestTakePhoto() {
        (mActivity as HomeActivity).requestCamera()
    }

    /**
     * Pauses the three-minute relocation loop while the fragment is hidden, and restarts it one
     * full period after it becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            handler.removeMessages(0)
        } else {
            handler.sendEmptyMessageDelayed(0, 3 * 60 * 1000.toLong())
        }
    }

    /**
     * Draws a state onto the status button and the three info layouts. A repeated state returns
     * immediately, so callers can ask for LOCATION freely. Every call first makes the content and
     * status visible and hides the spinner; only LOCATION turns the spinner back on.
     */
    private fun updateState(newState: ClockinState, statusText: String? = null) {
        if (state == newState) return
        this.state = newState

        mLayoutContent.visibility = View.VISIBLE
        mLayoutStatus.visibility = View.VISIBLE
        mVCircle.visibility = View.INVISIBLE
        when (state) {
            ClockinState.NO_ENABLE -> {
                mLayoutStatus.isEnabled = false

                mVBackground.setBackgroundResource(R.drawable.bg_attendance_clockin_gray)
                mTvStatus.text = "不可打卡"

                mLayoutNoEnable.visibility = View.VISIBLE
                // NO_ENABLE is reached only from the status observer, which passes no statusText,
                // so this text ends up cleared.
                mTvNoEnable.text = statusText

                mLayoutInLocation.visibility = View.INVISIBLE
                mLayoutOutLocation.visibility = View.INVISIBLE
            }

            ClockinState.NO_PERMISSION -> {
                mLayoutStatus.isEnabled = true

                mVBackground.setBackgroundResource(R.drawable.bg_attendance_clockin_blue)
                mTvStatus.text = "获取权限"

                mLayoutNoEnable.visibility = View.VISIBLE
                mTvNoEnable.text = statusText

                mLayoutInLocation.visibility = View.INVISIBLE
                mLayoutOutLocation.visibility = View.INVISIBLE
            }

            ClockinState.LOCATION -> {
                mLayoutStatus.isEnabled = false

                mVBackground.setBackgroundResource(R.drawable.bg_attendance_clockin_gray)
                mVCircle.visibility = View.VISIBLE
                mTvStatus.text = "定位中"

                mLayoutNoEnable.visibility = View.INVISIBLE
                mLayoutInLocation.visibility = View.INVISIBLE
                mLayoutOutLocation.visibility = View.INVISIBLE

                (mActivity as HomeActivity).setCurrentTabIndex(0)
            }

            ClockinState.OUT_OF_RANGE -> {
                mLayoutStatus.isEnabled = false

                mVBackground.setBackgroundResource(R.drawable.bg_attendance_clockin_gray)
                mTvStatus.text = "不在范围内"

                mLayoutNoEnable.visibility = View.INVISIBLE
                mLayoutInLocation.visibility = View.INVISIBLE
                mLayoutOutLocation.visibility = View.VISIBLE
            }

            ClockinState.OUT -> {
                mLayoutStatus.isEnabled = true

                mVBackground.setBackgroundResource(R.drawable.bg_attendance_clockin_green)
                mTvStatus.text = "外勤打卡"

                mLayoutNoEnable.visibility = View.INVISIBLE
                mLayoutInLocation.visibility = View.INVISIBLE
                mLayoutOutLocation.visibility = View.VISIBLE
            }
            else -> {

                // The remaining states map to a label. NONE returns here, after the shared
                // visibility changes above have already been applied.
                val statusString = when (state) {
                    ClockinState.GO_TO_WORK -> "上班打卡"
                    ClockinState.LATE -> "迟到打卡"
                    ClockinState.GO_OFF_WORK -> "下班打卡"
                    ClockinState.LEAVE_EARLY -> "早退打卡"
                    else -> return
                }

                mLayoutStatus.isEnabled = true

                // Late and early states use the orange background; normal go-to-work and
                // go-off-work states use blue.
                mVBackground.setBackgroundResource(if (state == ClockinState.LATE || state == ClockinState.LEAVE_EARLY)
                    R.drawable.bg_attendance_clockin_orange else R.drawable.bg_attendance_clockin_blue)
                mTvStatus.text = statusString

                mLayoutNoEnable.visibility = View.INVISIBLE
                mLayoutInLocation.visibility = View.VISIBLE
                mLayoutOutLocation.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * NONE exists only as the initial value and has no drawing of its own.
     */
    enum class ClockinState {

        NONE,

        /**
         * 不可打卡
         */
        NO_ENABLE,

        /**
         * 未获得定位权限
         */
        NO_PERMISSION,

        /**
         * 定位中
         */
        LOCATION,

        /**
         * 不在范围内
         */
        OUT_OF_RANGE,

        /**
         * 上班打卡
         */
        GO_TO_WORK,

        /**
         * 迟到打卡
         */
        LATE,

        /**
         * 下班打卡
         */
        GO_OFF_WORK,

        /**
         * 早退打卡
         */
        LEAVE_EARLY,

        /**
         * 外勤打卡
         */
        OUT
    }

    /**
     * 获取定位信息
     */
    fun requestLocation(type: Int) {

        // Reads the BSSID of the connected Wi-Fi once per request; it is sent along with the
        // coordinates in the status and submit calls.
        val manager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiBssid = manager.connectionInfo.bssid

        // Each fix first clears the coordinates, so a null location sends nulls instead of the
        // previous fix's values. Type 0 refreshes the status, type 1 submits a plain clock-in and
        // type 2 opens the remark dialog.
        BackgroundLocationManager.getInstance().startLocation(mContext, AMapLocationListener {
            longitude = null
            latitude = null
            address = null

            if (it != null) {
                longitude = it.longitude.toString()
                latitude = it.latitude.toString()
                address = it.address
            }

            when (type) {

                0 -> {
                    AppManager.getInstance().userInfoLiveData.value?.let {
                        mViewModel.loadClockinStatus(mContext, it.id, wifiBssid, longitude, latitude)
                    }
                }

                // 打卡
                1 -> {
                    // Stamped when the plain submission is sent; the 15-second guard measures from
                    // this time. Type 2 submissions do not set it.
                    lastClockTime = System.currentTimeMillis()
                    AppManager.getInstance().userInfoLiveData.value?.let {
                        mViewModel.loadClockinStatusUpdate(mContext, it.id, wifiBssid, longitude, latitude, address, false)
                    }
                }

                // 带备注打卡
                2 -> {
                    // The spinner stays hidden while the dialog waits for input and is shown again
                    // when the user confirms.
                    mVCircle.visibility = View.INVISIBLE
                    photoDialog = ClockinRemarkDialog(mContext,
                            this@ClockinFragment, mViewModel.getClockinStatus().value, address)
                    photoDialog?.setConfirmListener { imageUrl, remarks ->
                        mVCircle.visibility = View.VISIBLE

                        AppManager.getInstance().userInfoLiveData.value?.let {
                            mViewModel.loadClockinStatusUpdate(mContext, it.id, wifiBssid, longitude, latitude, address, false, imageUrl, remarks)
                        }
                    }
                    photoDialog?.show()
                }

            }
        })
    }

    /**
     * 发起打卡，isRefresh 为 true 时按当前打卡状态选择流程，isClickStatus 为 true 时显示加载框
     */
    private fun loadClockStatus(isRefresh: Boolean, isClickStatus: Boolean = false) {
        // With isRefresh, the current status decides the flow: ClockStatus 2 needs a remark, and 4
        // (out) is checked again against isFieldClockApprove. Example: goWorkExistAttRecord 0 with
        // goWorkClockStatus 2 gives needRemark, index 2 and an early return; goWorkClockStatus 1
        // falls through to index 1.
        if (isRefresh) {
            // With no status loaded there is nothing to submit, and the spinner is not shown.
            val clockinStatus = mViewModel.getClockinStatus().value ?: return

            var isOut = false
            var needRemark = false
            if (clockinStatus.goWorkExistAttRecord == 0) {
                //上班打卡状态
                when (clockinStatus.goWorkClockStatus) {
                    2 -> needRemark = true
                    4 -> isOut = true
                }
            } else if (clockinStatus.offWorkExistAttRecord == 0) {
                //下班打卡状态
                when (clockinStatus.offWorkClockStatus) {
                    2 -> needRemark = true
                    4 -> isOut = true
                }
            }

            //外勤打卡不论是否需要审批结果相同
            if (isOut) {
                val groupInfo = mViewModel.getGroupInfo().value
                needRemark = when (groupInfo?.isFieldClockApprove) {
                    1 -> true
                    else -> true
                }
            }

            mVCircle.visibility = View.VISIBLE
            if (needRemark) {
                (mActivity as HomeActivity).setCurrentTabIndex(2)
                return
            }
        } else {
            // Without isRefresh the status is not consulted. isClickStatus chooses the blocking
            // loading dialog over the spinner; the getClockinStatusUpdate observer dismisses that
            // dialog.
            if (isClickStatus) {
                loadingDialog.show()
            } else {
                mVCircle.visibility = View.VISIBLE
            }
        }

        (mActivity as HomeActivity).setCurrentTabIndex(1)
    }

    /**
     * 拍照
     */
    fun takePhoto() {
        // Names the photo by the MD5 of the current millisecond time plus .png. onActivityResult
        // uses the same name to find the camera file in photoDir.
        photoName = HashUtil.md5("${System.currentTimeMillis()}") + ".png"

        //拍照
        PhotoUtil.startCamera(mActivity, StoragePaths.photoDir, photoName)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps photoName across recreation while the camera is open, because the result is read
        // from photoDir + photoName.
        outState.putString("photoName", photoName)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Keeps the current name when there is no bundle or no saved key.
        photoName = savedInstanceState?.getString("photoName") ?: photoName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var photoResult: PhotoUtil.PhotoResult? = null
        // Camera results are read from the file the camera was told to write, and gallery picks
        // resolve their own path. Any other request goes to the superclass and leaves photoResult
        // null.
        if (requestCode == PhotoUtil.getCameraRequestCode()) {
            photoResult = PhotoUtil.handleCameraResult(requestCode, resultCode, data, StoragePaths.photoDir + photoName, false)
        } else if (requestCode == PhotoUtil.getPickRequestCode()) {
            photoResult = PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }

        if (photoResult != null) {
            val result = photoResult.result
            when (result) {

                // 获取图片成功
                PhotoUtil.Result.SUCCESS -> {
                    if (requestCode == PhotoUtil.getCameraRequestCode() || requestCode == PhotoUtil.getPickRequestCode()) {

                        // 压缩图片
                        uploadPath = photoResult.path!!
                        // Luban compresses into photoDir and leaves files below 200 KB as they
                        // are. uploadPath is then replaced with the compressed file's path, and
                        // onDestroy later passes that path to OssManager.deleteFile.
                        Luban.with(mContext).load(uploadPath).ignoreBy(200).setTargetDir(StoragePaths.photoDir).setCompressListener(object : OnCompressListener {

                            override fun onStart() {
                                loadingDialog.show()
                            }

                            override fun onSuccess(file: File?) {
                                uploadPath = file!!.path

                                // 上传图片
                                OssManager.getInstance().upload(OssManager.Type.CLOCKIN, uploadPath, object : OssManager.UploadListener {

                                    override fun onProgress(progress: Int) {
                                    }

                                    // Upload callbacks are posted to the UI thread before they
                                    // touch the loading dialog or show a toast.
                                    override fun onFailure2(error: String) {
                                        mActivity.runOnUiThread {
                                            loadingDialog.dismiss()
                                            ToastHelper.showToast(mContext, "上传图片失败")
                                        }
                                    }

                                    override fun onSuccess2(objectKey: String, path: String, url: String) {
                                        mActivity.runOnUiThread {
                                            loadingDialog.dismiss()
                                            // The remark dialog receives the OSS object key, not
                                            // the URL.
                                            photoDialog?.showImage(objectKey)
                                        }
                                    }
                                })
                            }

                            // On a compression failure, the loading dialog opened in onStart is
                            // closed.
                            override fun onError(e: Throwable?) {
                                loadingDialog.dismiss()
                                ToastHelper.showToast(mContext, "图片压缩失败")
                            }
                        }).launch()
                    }
                }
                // 获取图片失败
                PhotoUtil.Result.ERROR -> ToastHelper.showToast(mContext, "获取图片失败")
                // 用户取消
                PhotoUtil.Result.CANCEL -> ToastHelper.showToast(mContext, "用户取消")
            }
        }
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        // Without a current user nothing is shown and no group load is started.
        val userInfo = AppManager.getInstance().userInfoLiveData.value
        if (userInfo != null) {
            //头像
            mLayoutAvatar.setAvatar(userInfo.avatar, userInfo.nickName)

            //登录用户名
            mTvName.text = userInfo.nickName

            //加载打卡状态
            mViewModel.loadGroupInfo(mContext, userInfo.id, userInfo.businessId)
        }
    }


    /**
     * 启动打卡计时器
     */
    private fun startClockTimer() {
        // Ticks every 500 ms from time 0. The task runs on the Timer thread, so all view work is
        // posted to the UI thread. Each tick updates the clock and, while the button is on screen,
        // compares the HH:mm:ss time with four status times.
        mTimer = Timer()
        mTimer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mActivity.runOnUiThread {

                    //显示时间
                    mTvTime?.text = DateUtils.format(format = "HH:mm:ss")

                    //到达打卡时间节点时重新进入定位状态
                    if (mLayoutContent != null && mLayoutContent.visibility == View.VISIBLE && mLayoutStatus != null && mLayoutStatus.visibility == View.VISIBLE) {
                        val clockinStatus = mViewModel.getClockinStatus().value
                        if (clockinStatus != null) {
                            val timeToSecond = DateUtils.format(format = "HH:mm:ss")

                            val clockStartTime = DateUtils.format(clockinStatus.clockStartTime
                                    ?: 0L, "HH:mm:ss")

                            val clockEndTime = DateUtils.format(clockinStatus.clockEndTime
                                    ?: 0L, "HH:mm:ss")


                            val goWorkShiftTime = DateUtils.format(clockinStatus.goWorkShiftTime
                                    ?: 0L, "HH:mm:ss")

                            val offWorkShiftTime = DateUtils.format(clockinStatus.offWorkShiftTime
                                    ?: 0L, "HH:mm:ss")

                            // Two ticks per second can both match, for example at 09:00:00.1 and
                            // 09:00:00.6 against a 09:00:00 shift time. The second match has no
                            // effect because the state is already LOCATION.
                            if (timeToSecond == clockStartTime || timeToSecond == clockEndTime
                                    || timeToSecond == goWorkShiftTime || timeToSecond == offWorkShiftTime) {
                                updateState(ClockinState.LOCATION)
                            }
                        }
                    }
                }
            }
        }, 0, 500)
    }


    /**
     * Teardown dismisses any held dialog, stops the handler loop and the timer, starts a
     * background job that deletes the photo directory, passes uploadPath to OssManager.deleteFile
     * and clears the view model.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (resultDialog != null) resultDialog!!.dismiss()
        if (repeatWarningDialog != null) repeatWarningDialog!!.dismiss()
        if (confirmDialog != null) confirmDialog!!.dismiss()
        if (updateDialog != null) updateDialog!!.dismiss()
        if (extraDialog != null) extraDialog!!.dismiss()
        if (photoDialog != null) photoDialog!!.dismiss()

        // 移除定时器
        handler.removeMessages(0)

        // purge drops cancelled tasks and cancel ends the timer thread, so no further tick posts
        // work to the activity.
        mTimer.purge()
        mTimer.cancel()

        //停止定位服务
        locationClient?.stopLocation()

        //删除图片目录
        BackgroundService.start(mActivity, BackgroundService.Type.DELETE_PHOTO_FILE_DIR)
        OssManager.getInstance().deleteFile(uploadPath)

        mViewModel.clear()
    }
}
