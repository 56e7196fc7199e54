/*
 * Shows one user's attendance for a month: a calendar marked with abnormal and rest days, four
 * monthly counters, and the punch cards for the selected day. Data comes from the view model's
 * LiveData: initView registers the observers, then initData, each month change and each re-show
 * clear the month data and ask the view model to load counts and day details for mMonth. When the
 * day details arrive, buildSchemes marks the calendar and showSelectedDay fills the cards.
 * Selecting a date only repeats showSelectedDay against the list already loaded. mMonth is state
 * that every load and both more buttons read, so it must be set before loading.
 */
package com.pelbetro.iworks.mvvm.view.fragment.attendance.home

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.ClockinDayStatusBean
import com.pelbetro.iworks.bean.attendance.GroupInfoBean
import com.pelbetro.iworks.bean.attendance.StatisticsMonthCountBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.attendance.statistics.MonthStatisticsActivity
import com.pelbetro.iworks.mvvm.view.adapter.attendance.OtherArrangeAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.ClockinStatusLayout
import kotlinx.android.synthetic.main.fragment_attendance_home_statistics.*
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat

/**
 * 考勤 - 首页 - 统计
 */
class StatisticsFragment : BaseFragment() {

    /**
     * Scoped to this fragment through a plain NewInstanceFactory, so the loaded attendance data
     * belongs to this fragment instance; it is created on first use in initView.
     */
    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(AttendanceViewModel::class.java) }

    companion object {
        fun newInstance(): StatisticsFragment {
            return StatisticsFragment()
        }
    }

    // 当前月份
    private var mMonth = ""

    /**
     * Calendar markers keyed by each marker Calendar's toString(), one entry per date; rebuilt
     * from scratch by every buildSchemes call and emptied by resetCalendar.
     */
    private val mSchemes = mutableMapOf<String, Calendar>()

    /**
     * Created lazily with an empty list; initData attaches it to mLvOtherArrange.
     */
    private val mAdapter by lazy { OtherArrangeAdapter(mContext, arrayListOf()) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_attendance_home_statistics
    }

    override fun initView() {
        // Only the group name is shown here, but showSelectedDay also reads this LiveData's
        // current value to decide on the 补卡 button.
        mViewModel.getGroupInfo().observe(this, Observer<GroupInfoBean> { groupInfo ->
            if (groupInfo == null) {
                mTvGroup.text = "未设置考勤组"
            } else {
                mTvGroup.text = "考勤组 : ${groupInfo.name}"
            }
        })

        // Each counter is the size of the matching list in the count bean; a null value, which
        // clearLiveData sets before each reload, resets all four to 0.
        mViewModel.getMonthCount().observe(this, Observer<StatisticsMonthCountBean> {  countInfo ->
            if (countInfo == null) {
                resetCountViews()
            } else {
                var lateCount = countInfo.lateCountList.size
                var earlyCount = countInfo.earlyCountList.size
                var lackCount = countInfo.unClockCountList.size
                var gooutCount = countInfo.outWorkList.size
                updateCountViews(lateCount, earlyCount, lackCount, gooutCount)
            }
        })

        // A null list, set by clearLiveData, clears the markers and hides the day panel; a
        // non-null list rebuilds every marker and re-renders the selected day. buildSchemes and
        // findSelectedDayStatus read the LiveData's current value, which is this same list.
        mViewModel.getDayStatusList().observe(this, Observer<List<ClockinDayStatusBean>> { dayStatusList ->
            if (dayStatusList == null) {
                resetCalendar()
            } else {
                buildSchemes()
                showSelectedDay()
            }
        })

        // 返回按钮
        mLayoutBack.setOnClickListener {
            mActivity.finish()
        }

        // 上个月按钮
        mIvLeft.setOnClickListener {
            mVCalendar.scrollToPre(true)
        }

        // 下个月按钮
        mIvRight.setOnClickListener {
            mVCalendar.scrollToNext(true)
        }

        // 说明按钮
        mTvGroupRule.setOnClickListener(GroupRuleClickListener)

        // 查看更多1
        mLayoutMoreTop.setOnClickListener {
            // Passes the month string and whatever count bean is loaded at click time, which is
            // null right after a month change until the new counts arrive.
            MonthStatisticsActivity.start(mActivity, mMonth, mViewModel.getMonthCount().value)
        }

        // 查看更多2
        mLayoutMoreBottom.setOnClickListener {
            MonthStatisticsActivity.start(mActivity, mMonth, mViewModel.getMonthCount().value)
        }

        // 点击事件拦截, 日历部分点击时内容不可见时不可点击
        mLayoutCalendar.setOnTouchListener { v, event ->
            val isClickable = mLayoutContent.visibility == View.GONE
            isClickable
        }

        // 切换月份
        mVCalendar.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                // 月份变化时清空旧数据并重新加载
                mMonth = "$year-${String.format("%02d", month)}"
                mTvMonth.text = mMonth
                // Clearing first makes the observers reset the counters and the calendar, so the
                // previous month's figures are not shown while the new month loads.
                clearLiveData()
                // With no cached user info nothing is requested and the views stay cleared.
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mViewModel.loadMonthCount(mContext, userInfo.id, userInfo.businessId, mMonth)
                    mViewModel.loadMonthDetail(mContext, userInfo.id, userInfo.businessId, mMonth)
                }
            }
        })

        // 日期选择
        mVCalendar.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            // Selection re-renders only from the day list already loaded for the visible month; no
            // request is made.
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                //显示选中的日期及对应的状态
                showSelectedDay()
            }

            override fun onCalendarOutOfRange(calendar: Calendar) {
            }
        })

        // 限制选择今天后的日期
        mVCalendar.setOnCalendarInterceptListener(object : CalendarView.OnCalendarInterceptListener {
            // Called by the calendar when a click lands on a date for which onCalendarIntercept
            // returned true.
            override fun onCalendarInterceptClick(calendar: Calendar, isMultiSelect: Boolean) {
                ToastHelper.showToast(mContext, "不能选择今天之后的日期")
            }

            override fun onCalendarIntercept(calendar: Calendar): Boolean {
                val today = java.util.Calendar.getInstance()
                // Keeps today's year, month and date and zeroes hour, minute and second; adding
                // one day below turns this into the start of tomorrow.
                today.set(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DATE), 0, 0, 0)
                today.add(java.util.Calendar.DAY_OF_YEAR, 1)
                // Dates whose timestamp is later than that threshold are blocked, and their clicks
                // go to onCalendarInterceptClick instead of selecting them.
                return calendar.timeInMillis > today.timeInMillis
            }
        })
    }

    override fun initData() {
        // Starts from the calendar's current month, in the same zero-padded form that
        // onMonthChange uses.
        mMonth = "${mVCalendar.curYear}-${String.format("%02d", mVCalendar.curMonth)}"
        mTvMonth.text = mMonth
        // Clearing before the first load puts the counters and the calendar into the empty state
        // until data arrives.
        clearLiveData()
        mLvOtherArrange.initLinearLayoutManager(decoration = DividerItemDecoration(object :
            DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Only the first row gets a 12dp top gap; the other rows sit flush.
                return Rect(0, if (position == 0) DimensionUtils.dp2px(mContext, 12f) else 0, 0, 0)
            }
        })).setNestedScrollingDisabled().adapter = mAdapter
        // Runs after mMonth is set, since the month requests send it.
        loadUserData()
    }

    private fun loadUserData() {
        // Group info is requested only here; month changes and re-showing the fragment reload
        // counts and details but not the group. Without cached user info, the header and all data
        // stay empty.
        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
            mLayoutAvatar.setAvatar(userInfo.avatar, userInfo.nickName)
            mTvName.text = userInfo.nickName
            mViewModel.loadGroupInfo(mContext, userInfo.id, userInfo.businessId)
            mViewModel.loadMonthCount(mContext, userInfo.id, userInfo.businessId, mMonth)
            mViewModel.loadMonthDetail(mContext, userInfo.id, userInfo.businessId, mMonth)
        }
    }

    private fun clearLiveData() {
        // Setting null makes the active observers reset the counters and the calendar at once,
        // before any new response arrives.
        mViewModel.getMonthCount().value = null
        mViewModel.getDayStatusList().value = null
    }

    private fun resetCalendar() {
        // Used on the null-list path so that no marker from a previous month survives.
        mSchemes.clear()
        mVCalendar.clearSchemeDate()
        hideAllContent()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On becoming visible again, the data for the current mMonth is reloaded from scratch;
        // mMonth itself is not recomputed.
        if (!hidden) {
            clearLiveData()
            AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                mViewModel.loadMonthCount(mContext, userInfo.id, userInfo.businessId, mMonth)
                mViewModel.loadMonthDetail(mContext, userInfo.id, userInfo.businessId, mMonth)
            }
        }
    }

    private fun resetCountViews() {
        updateCountViews(0, 0, 0, 0)
    }

    private fun updateCountViews(lateCount: Int, earlyCount: Int, lackCount: Int, gooutCount: Int) {
        // Non-zero counts turn orange, or green for the outing counter, and zero shows in
        // color_text_4; for example, 2 late days show an orange 2.
        mTvLateCount.setTextColor(if (lateCount > 0) DimensionUtils.getColor(mContext, R.color.color_orange) else DimensionUtils.getColor(mContext, R.color.color_text_4))
        mTvLeaveEarlyCount.setTextColor(if (earlyCount > 0) DimensionUtils.getColor(mContext, R.color.color_orange) else DimensionUtils.getColor(mContext, R.color.color_text_4))
        mTvLackCount.setTextColor(if (lackCount > 0) DimensionUtils.getColor(mContext, R.color.color_orange) else DimensionUtils.getColor(mContext, R.color.color_text_4))
        mTvGooutCount.setTextColor(if (gooutCount > 0) DimensionUtils.getColor(mContext, R.color.color_green) else DimensionUtils.getColor(mContext, R.color.color_text_4))
        mTvLateCount.text = "$lateCount"
        mTvLeaveEarlyCount.text = "$earlyCount"
        mTvLackCount.text = "$lackCount"
        mTvGooutCount.text = "$gooutCount"
    }

    private fun hideAllContent() {
        // Resets the scroll and hides the whole day panel, so each render in showSelectedDay
        // starts from all-hidden and turns on only what applies.
        mSvScroll.scrollTo(0, 0)
        mLayoutContent.visibility = View.GONE
        mTvWorkTime.visibility = View.GONE
        mLvOtherArrange.visibility = View.GONE
        mLayoutClockin.visibility = View.GONE
        mLayoutClockinDuration.visibility = View.GONE
        mLayoutClockinGoto.visibility = View.GONE
        mLayoutClockinGooff.visibility = View.GONE
        mLayoutError.visibility = View.GONE
    }

    /**
     * 日历填充
     * */
    private fun buildSchemes() {
        // The local map and the calendar's own markers are both cleared, so a day that is no
        // longer abnormal or rest loses its marker.
        mSchemes.clear()
        mVCalendar.clearSchemeDate()
        mViewModel.getDayStatusList().value?.forEach { dayInfo ->
            try {
                // Days with a missing or empty date string are skipped.
                if (dayInfo.day == null || dayInfo.day?.length == 0) return@forEach
                // The parse and Calendar.getInstance below both use the default time zone, so the
                // year, month and day read back match the string. An unparsable string throws, the
                // catch swallows it, and that day stays unmarked.
                var dateTime = SimpleDateFormat("yyyy-MM-dd").parse(dayInfo.day).time
                // Non-positive timestamps, that is dates at or before the epoch, are skipped.
                if (dateTime <= 0) return@forEach
                var calendarTime = java.util.Calendar.getInstance()
                calendarTime.timeInMillis = dateTime
                var year = calendarTime.get(java.util.Calendar.YEAR)
                // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 month that the marker
                // Calendar is given.
                var month = calendarTime.get(java.util.Calendar.MONTH) + 1
                var day = calendarTime.get(java.util.Calendar.DATE)

                var goClockType = dayInfo.goWorkClockType
                var gooffClockType = dayInfo.offWorkClockType
                var goStatus = dayInfo.goWorkStatus
                var gooffStatus = dayInfo.offWorkStatus
                var isAbnormal = false
                var abnormalColor = 0
                // Clock type 3 on either punch marks the day green.
                if (goClockType == 3 || gooffClockType == 3) {
                    abnormalColor = R.color.color_green
                }
                // Status 2, 3 or 4 on either punch marks it orange. This check runs second, so
                // orange wins when both apply: go type 3 with off status 2 gives orange.
                if (
                    goStatus == 2 || goStatus == 3 || goStatus ==4
                    || gooffStatus == 2 || gooffStatus == 3 || gooffStatus == 4
                ) {
                    abnormalColor = R.color.color_orange
                }
                // Any chosen color means the day is abnormal.
                isAbnormal = abnormalColor != 0
                // 0 上班, 其余按休息标记
                var isRest = dayInfo.whatDay != 0
                // A workday with no anomaly gets no marker.
                if (!isAbnormal && !isRest) return@forEach
                val calendar = createDayCalendar(year, month, day, isAbnormal, abnormalColor, isRest, R.color.color_blue)
                // If two records parse to the same date, the later one replaces the earlier.
                mSchemes.put(calendar.toString(), calendar)
            } catch (e: Exception) {
                // 解析失败的日期不做标记
            }
        }
        // setSchemeDate is skipped for an empty map; the calendar was already cleared above, so it
        // simply shows no markers.
        if (!mSchemes.isEmpty()) {
            mVCalendar.setSchemeDate(mSchemes)
        }
    }

    /**
     * Builds a marker-only Calendar for one date. Scheme type 0 carries the abnormal color with 异常
     * and type 1 the rest color with 休. A day can hold both, so an abnormal rest day gets two
     * schemes.
     */
    private fun createDayCalendar(year: Int, month: Int, day: Int, isAbnormal: Boolean, abnormalColor: Int, isRest: Boolean, restColor: Int): Calendar {
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        if (isAbnormal) {
            calendar.addScheme(0, DimensionUtils.getColor(mContext, abnormalColor), "异常")
        }
        if (isRest) {
            calendar.addScheme(1, DimensionUtils.getColor(mContext, restColor), "休")
        }
        return calendar
    }

    /**
     * 选中的当天状态
     * */
    private fun findSelectedDayStatus(): ClockinDayStatusBean? {
        // Matches the selected date, formatted yyyy-MM-dd, against each record's day string and
        // returns the first match. Returns null when the list is null, as during a reload, or
        // holds no record for that date.
        mViewModel.getDayStatusList().value?.forEach { dayStatus ->
            if (dayStatus.day == DateUtils.format(mVCalendar.selectedCalendar.timeInMillis, "yyyy-MM-dd")) {
                return dayStatus
            }
        }
        return null
    }

    /**
     * 显示选中的当天状态
     * */
    private fun showSelectedDay() {
        hideAllContent()
        // With no record for the selected date, only the error layout is shown inside the content
        // panel.
        var status = findSelectedDayStatus() ?: run {
            mLayoutContent.visibility = View.VISIBLE
            mLayoutError.visibility = View.VISIBLE
            return
        }
        mLayoutContent.visibility = View.VISIBLE
        mTvWorkTime.visibility = View.VISIBLE
        // whatDay 0 shows the shift; any other value shows the rest-day line.
        mTvWorkTime.text = if (status.whatDay == 0) "—— 当天班次：${status.shiftInfo} ——" else "—— 今天是您的休息日 ——"
        // A side is shown if it has a non-zero punch time or a non-zero status, so a status with
        // no time still gets a card that reads 未打卡.
        var showGoWork = (status.goWorkTime != null && status.goWorkTime != 0L) || (status.goWorkStatus != null && status.goWorkStatus != 0);
        var showGooffWork = (status.offWorkTime != null && status.offWorkTime != 0L) || (status.offWorkStatus != null && status.offWorkStatus != 0)
        // When a record exists but neither side has anything, the panel shows the shift line plus
        // the error layout.
        if (!showGoWork && !showGooffWork) {
            mLayoutError.visibility = View.VISIBLE
            return
        }
        mLayoutClockin.visibility = View.VISIBLE
        mLayoutClockinDuration.visibility = View.VISIBLE
        // Counts the sides with a real punch time, from 0 to 2.
        var clockinCount = 0
        if (status.goWorkTime != null && status.goWorkTime != 0L) {
            clockinCount += 1
        }
        if (status.offWorkTime != null && status.offWorkTime != 0L) {
            clockinCount += 1
        }
        var decimalFormat = DecimalFormat("#0.0")
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP)
        // The duration is in milliseconds and is converted to hours with one decimal, rounded half
        // up: 30,600,000 ms gives 8.5 hours. A null or zero duration drops the hours part, leaving
        // for example 今日打卡1次.
        mTvClockinDuration.text = "今日打卡${clockinCount}次" + if (status.workDuration != null && status.workDuration != 0) ",工时共计${decimalFormat.format((status.workDuration!! / 1000f / 60f / 60f))}小时" else ""
        if (showGoWork) {
            // 上班打卡
            mLayoutClockinGoto.visibility = View.VISIBLE
            // A status other than 1, 2, 3, 4 or 6 makes no setStatus call, so the card keeps
            // whatever status it last had.
            when (status.goWorkStatus) {
                1 -> { // 1 正常
                    mLayoutClockinGoto.setStatus(ClockinStatusLayout.Status.NORMAL).setUpdateButton(View.GONE)
                }
                2 -> { // 2 迟到
                    mLayoutClockinGoto.setStatus(ClockinStatusLayout.Status.LATE)
                    // The 补卡 button appears only when the group's isSupplement is 0; if group info
                    // has not loaded, the button state is left unchanged.
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGoto.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGoto.setUpdateButton(View.GONE)
                    }
                }
                3 -> { // 3 缺卡
                    mLayoutClockinGoto.setStatus(ClockinStatusLayout.Status.LACK)
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGoto.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGoto.setUpdateButton(View.GONE)
                    }
                }
                4 -> { // 4 缺卡
                    mLayoutClockinGoto.setStatus(ClockinStatusLayout.Status.LACK)
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGoto.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGoto.setUpdateButton(View.GONE)
                    }
                }
                6 -> { // 6 无需打卡
                    mLayoutClockinGoto.setStatus(ClockinStatusLayout.Status.NO_NEED).setUpdateButton(View.GONE)
                }
            }
            // A missing time shows 未打卡, otherwise the punch time in HH:mm. goWorkSpeed 0 shows the
            // fast-clockin marker and clock type 3 the clock-out marker. A null location shows 无,
            // and a rest day shows 休息 instead of the reference time.
            mLayoutClockinGoto.setDuration(if (status.goWorkTime == null || status.goWorkTime == 0L) "未打卡" else "上班打卡  " + DateUtils.format(status.goWorkTime ?: 0L, "HH:mm"))
                .setFastClockinVisible(if (status.goWorkSpeed == 0) View.VISIBLE else View.GONE).setClockOutStatusVisible(if (status.goWorkClockType == 3) View.VISIBLE else View.GONE)
                .setAddress(status.goWorkLocationName?:"无").setClockTime(if (status.whatDay == 0) "考勤时间  ${status.goWorkConsultTime}" else "休息")
            mLayoutClockinGoto.setClickListener(GoWorkNoOpClickListener)
        } else {
            mLayoutClockinGoto.visibility = View.GONE
        }
        if (showGooffWork) {
            // 下班打卡
            mLayoutClockinGooff.visibility = View.VISIBLE
            // Same mapping as the go-work card, except that status 2 shows LEAVE_EARLY instead of
            // LATE.
            when (status.offWorkStatus) {
                1 -> { // 1 正常
                    mLayoutClockinGooff.setStatus(ClockinStatusLayout.Status.NORMAL).setUpdateButton(View.GONE)
                }
                2 -> { // 2 早退
                    mLayoutClockinGooff.setStatus(ClockinStatusLayout.Status.LEAVE_EARLY)
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGooff.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGooff.setUpdateButton(View.GONE)
                    }
                }
                3 -> { // 3 缺卡
                    mLayoutClockinGooff.setStatus(ClockinStatusLayout.Status.LACK)
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGooff.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGooff.setUpdateButton(View.GONE)
                    }
                }
                4 -> { // 4 缺卡
                    mLayoutClockinGooff.setStatus(ClockinStatusLayout.Status.LACK)
                    mViewModel.getGroupInfo().value?.let { // 补卡
                        if (it.isSupplement == 0) mLayoutClockinGooff.setUpdateButton(View.VISIBLE, "申请补卡") else mLayoutClockinGooff.setUpdateButton(View.GONE)
                    }
                }
                6 -> { // 6 无需打卡
                    mLayoutClockinGooff.setStatus(ClockinStatusLayout.Status.NO_NEED).setUpdateButton(View.GONE)
                }
            }
            // Same formatting rules as the go-work card, applied to the off-work fields.
            mLayoutClockinGooff.setDuration(if (status.offWorkTime == null || status.offWorkTime == 0L) "未打卡" else "下班打卡  " + DateUtils.format(status.offWorkTime ?: 0L, "HH:mm"))
                .setFastClockinVisible(if (status.offWorkSpeed == 0) View.VISIBLE else View.GONE).setClockOutStatusVisible(if (status.offWorkClockType == 3) View.VISIBLE else View.GONE)
                .setAddress(status.offWorkLocationName?:"无").setClockTime(if (status.whatDay == 0) "考勤时间  ${status.offWorkConsultTime}" else "休息")
            mLayoutClockinGooff.setClickListener(OffWorkNoOpClickListener)
        } else {
            mLayoutClockinGooff.visibility = View.GONE
        }
    }

    private object OffWorkNoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    private object GroupRuleClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }

    private object GoWorkNoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }
    }
}
