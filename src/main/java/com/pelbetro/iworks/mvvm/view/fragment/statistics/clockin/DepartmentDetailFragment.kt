/*
 * Shows clock-in attendance statistics for one department, either for a single day or for a whole
 * month, and lets the user drill down into sub-departments. Arguments packed by newInstance are
 * read lazily, and mCalendar holds the currently selected date. Each load first clears the view
 * through resetViews and then asks the view model for daily or monthly figures. Observers
 * registered in initData fill the counters and append department rows (type 0) and user rows (type
 * 1) to mItems, which both adapters share. Picking a date in the dialog repeats the same
 * reset-and-load sequence, while the four counter rows open StatisticsActivity with category 0 to
 * 3.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.clockin

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.clockin.StatisticsItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.DepartmentDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.statistics.clockin.StatisticsActivity
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.DayAdapter
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.DepartmentDetailCrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.statistics.clockin.MonthAdapter
import com.pelbetro.iworks.mvvm.view.dialog.DatePickerDialog
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import com.pelbetro.iworks.widget.CircularProgressView
import com.pelbetro.iworks.widget.DinproMediumTextView
import com.pelbetro.iworks.widget.RecyclerView
import java.util.Calendar

/**
 * 统计-考勤统计-打卡统计-部门详情 Fragment
 */
class DepartmentDetailFragment : BaseFragment() {

    companion object {
        /**
         * Packs the arguments into a Bundle. The crumbs list is stored as a String array, and
         * mCrumbs reads it back in that form.
         */
        fun newInstance(
            id: Int?,
            isDay: Boolean,
            title: String,
            time: Long,
            crumbs: MutableList<String>
        ): DepartmentDetailFragment {

            val fragment = DepartmentDetailFragment()
            val args = Bundle()
            // A null id is stored as 0, so mId cannot tell a missing id from a real 0.
            args.putInt("id", id ?: 0)
            args.putBoolean("isDay", isDay)
            args.putString("title", title)
            args.putLong("time", time)
            args.putStringArray("crumbs", crumbs.toTypedArray())
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Scoped to this fragment, so each pushed department fragment gets its own view model, and
     * onDestroy clears it.
     */
    private val mViewModel: AttendanceViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
            .get(AttendanceViewModel::class.java)
    }

    /**
     * These lazy reads use arguments!!, so they throw if the fragment was built without the bundle
     * from newInstance.
     */
    private val mId: Int by lazy { arguments!!.getInt("id", 0) }
    private val isDay: Boolean by lazy { arguments!!.getBoolean("isDay", false) }
    private val mTitle: String by lazy { arguments!!.getString("title") }
    private val mTime: Long by lazy { arguments!!.getLong("time", 0) }
    private val mCrumbs: Array<String> by lazy {
        arguments!!.getStringArray("crumbs")
    }

    /**
     * Both adapters wrap the same mItems list, but initView attaches only the one that matches
     * isDay.
     */
    private val mDayAdapter: DayAdapter by lazy { DayAdapter(mContext, this, mItems) }
    private val mMonthAdapter: MonthAdapter by lazy { MonthAdapter(mContext, this, mItems) }

    /**
     * Starts as the current time, is set to mTime in initView and is replaced by dialog picks. The
     * counter clicks and calendarTimeInMillis read it.
     */
    private val mCalendar = Calendar.getInstance()
    private val mItems = mutableListOf<StatisticsItemBean>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_statistics_clockin_department_detail
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun initData() {

        // Daily results: this observer fills the attendance totals and the progress ring, which
        // only day mode shows.
        mViewModel.getStatistics().observe(this, Observer { statistics ->
            if (statistics != null) {
                view!!.findViewById<DinproMediumTextView>(R.id.mTvCurrent)
                    .text = "${statistics.haveAttCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvTotal)
                    .text = "${statistics.attCount}"

                // Percentage of attendance, truncated. For example, 15 of 20 gives 1500f / 20 =
                // 75.0, which becomes 75.
                var rate = 0
                try {
                    rate =
                        ((statistics.haveAttCount ?: 0) * 100f / (statistics.attCount ?: 0)).toInt()
                } catch (e: Exception) {
                }

                view!!.findViewById<CircularProgressView>(R.id.mVProgress)
                    .setProgressAnimated(rate, 1000)

                view!!.findViewById<DinproMediumTextView>(R.id.mTvLate)
                    .text = "${statistics.cdCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvOut)
                    .text = "${statistics.wqCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvLeave)
                    .text = "${statistics.qjCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvLack)
                    .text = "${statistics.qkCount}"

                // Department rows go first, then user rows. The whole batch is appended to mItems,
                // so it relies on resetViews having cleared the list before the load, otherwise
                // rows would pile up.
                val temp = mutableListOf<StatisticsItemBean>()

                statistics.depCountList?.forEach {
                    temp.add(StatisticsItemBean(0, it, null))
                }

                statistics.userCountList?.forEach {
                    temp.add(StatisticsItemBean(1, null, it))
                }

                mItems.addAll(temp)
                // Only the day adapter is refreshed, because this observer serves daily loads.
                mDayAdapter.notifyDataSetChanged()
            }
        })

        // Monthly results: the same row building as the daily observer, but without totals or the
        // ring, because resetViews hides that block in month mode.
        mViewModel.getStatisticsMonth().observe(this, Observer { statistics ->
            if (statistics != null) {
                view!!.findViewById<DinproMediumTextView>(R.id.mTvLate)
                    .text = "${statistics.cdCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvOut)
                    .text = "${statistics.wqCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvLeave)
                    .text = "${statistics.qjCount}"
                view!!.findViewById<DinproMediumTextView>(R.id.mTvLack)
                    .text = "${statistics.qkCount}"

                val temp = mutableListOf<StatisticsItemBean>()

                statistics.depCountList?.forEach {
                    temp.add(StatisticsItemBean(0, it, null))
                }

                statistics.userCountList?.forEach {
                    temp.add(StatisticsItemBean(1, null, it))
                }

                mItems.addAll(temp)
                mMonthAdapter.notifyDataSetChanged()
            }
        })

        // The cast requires the host activity to be DepartmentDetailActivity.
        view!!.findViewById<LinearLayout>(R.id.mLayoutBack)
            .setOnClickListener {
                (mActivity as DepartmentDetailActivity).popOrFinish()
            }

        view!!.findViewById<LinearLayout>(R.id.mLayoutDate)
            .setOnClickListener {
                // The picker opens in day or month mode and starts at the date currently held in
                // mCalendar.
                val datePickerDialog = DatePickerDialog(mContext, isDay)
                datePickerDialog.getPickerOptions().date = mCalendar
                datePickerDialog.setOnDateSelectedListener {
                    mCalendar.timeInMillis = it.timeInMillis
                    // The formatted string is shown in mTvDate and also passed to the view model
                    // as the query date, so the pattern must match the mode: yyyy-MM-dd for days,
                    // yyyy-MM for months.
                    val time = DateUtils
                        .format(mCalendar.timeInMillis, if (isDay) "yyyy-MM-dd" else "yyyy-MM")
                    view!!.findViewById<TextView>(R.id.mTvDate).text = time

                    // Clears the old rows and counters before the new request, so stale figures
                    // are not mixed with new ones.
                    resetViews()

                    // Without cached user info nothing is loaded, and the view stays at the zeros
                    // that resetViews set.
                    val userInfoBean = AppManager.getInstance().userInfoLiveData.value

                    if (userInfoBean != null) {
                        if (isDay) {
                            mViewModel.loadStatistics(
                                mContext,
                                userInfoBean.id,
                                userInfoBean.businessId,
                                time,
                                mId
                            )
                        } else {
                            mViewModel.loadStatisticsMonth(
                                mContext,
                                userInfoBean.id,
                                userInfoBean.businessId,
                                time,
                                mId
                            )
                        }
                    }
                }
                datePickerDialog.show()
            }

        view!!.findViewById<LinearLayout>(R.id.mLayoutLate)
            .setOnClickListener {
                // The last argument selects the category: 0 for the late row here, then 1 for out,
                // 2 for leave and 3 for lack in the next three listeners. Each passes the date
                // currently selected, not the original mTime.
                StatisticsActivity.start(mActivity, mId, isDay, mTitle, mCalendar.timeInMillis, 0)
            }

        view!!.findViewById<LinearLayout>(R.id.mLayoutOut)
            .setOnClickListener {
                StatisticsActivity.start(mActivity, mId, isDay, mTitle, mCalendar.timeInMillis, 1)
            }

        view!!.findViewById<LinearLayout>(R.id.mLayoutLeave)
            .setOnClickListener {
                StatisticsActivity.start(mActivity, mId, isDay, mTitle, mCalendar.timeInMillis, 2)
            }

        view!!.findViewById<LinearLayout>(R.id.mLayoutLack)
            .setOnClickListener {
                StatisticsActivity.start(mActivity, mId, isDay, mTitle, mCalendar.timeInMillis, 3)
            }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        view!!.findViewById<TextView>(R.id.mTvTitle).text =
            mTitle
        // The breadcrumb trail runs horizontally and lists every department title from the root
        // down to this one.
        view!!.findViewById<RecyclerView>(R.id.mLvCrumbs).initLinearLayoutManager(
            LinearLayoutManager.HORIZONTAL
        )
            .adapter = DepartmentDetailCrumbsAdapter(mContext, mCrumbs.toMutableList())
        // Scrolls to the last crumb, so the current department's title is visible even when the
        // trail is wider than the screen.
        view!!.findViewById<RecyclerView>(R.id.mLvCrumbs).scrollToPosition(mCrumbs.toMutableList().size - 1)

        // The date passed in through the arguments becomes the starting selection.
        mCalendar.timeInMillis = mTime
        val time = DateUtils
            .format(mCalendar.timeInMillis, if (isDay) "yyyy-MM-dd" else "yyyy-MM")
        view!!.findViewById<TextView>(R.id.mTvDate).text = time

        // Nested scrolling is turned off on this list, and the adapter is chosen once here by
        // mode.
        view!!.findViewById<RecyclerView>(R.id.mLvDisplay).initLinearLayoutManager(
        ).setNestedScrollingDisabled().adapter = if (isDay) mDayAdapter else mMonthAdapter

        // The first load follows the same order as a dialog pick: reset, then request with the
        // formatted date and department id.
        resetViews()

        val userInfoBean = AppManager.getInstance().userInfoLiveData.value

        if (userInfoBean != null) {
            if (isDay) {
                mViewModel.loadStatistics(
                    mContext,
                    userInfoBean.id,
                    userInfoBean.businessId,
                    time,
                    mId
                )
            } else {
                mViewModel.loadStatisticsMonth(
                    mContext,
                    userInfoBean.id,
                    userInfoBean.businessId,
                    time,
                    mId
                )
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun resetViews() {
        mItems.clear()
        if (isDay) {
            view!!.findViewById<LinearLayout>(R.id.mLayoutStatistics).visibility = View.VISIBLE
            view!!.findViewById<DinproMediumTextView>(R.id.mTvCurrent).text = "0"
            view!!.findViewById<DinproMediumTextView>(R.id.mTvTotal).text = "0"
            view!!.findViewById<CircularProgressView>(R.id.mVProgress).setProgressAnimated(0, 1000)
            mDayAdapter.notifyDataSetChanged()
        } else {
            view!!.findViewById<LinearLayout>(R.id.mLayoutStatistics).visibility = View.GONE
            mMonthAdapter.notifyDataSetChanged()
        }
        view!!.findViewById<DinproMediumTextView>(R.id.mTvLate)
            .text = "0"
        view!!.findViewById<DinproMediumTextView>(R.id.mTvOut)
            .text = "0"
        view!!.findViewById<DinproMediumTextView>(R.id.mTvLeave)
            .text = "0"
        view!!.findViewById<DinproMediumTextView>(R.id.mTvLack)
            .text = "0"
    }

    /**
     * Copies the current crumbs and appends the child's title, so the new fragment's trail ends
     * with its own name. It then hands the new fragment to the hosting activity.
     */
    fun openSubDepartment(id: Int?, isDay: Boolean, title: String, time: Long) {

        val crumbs = mCrumbs.toMutableList()
        crumbs.add(title)

        val fragment = newInstance(id, isDay, title, time, crumbs)
        (mActivity as DepartmentDetailActivity).addFragment(fragment, true)
    }

    /**
     * Returns the date currently selected, which may differ from mTime after a dialog pick.
     */
    fun calendarTimeInMillis(): Long {
        return mCalendar.timeInMillis
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

}
