/*
 * Shows a form for one work-history entry, blank when launched without extras and pre-filled when
 * launched with them. The launcher writes values into intent extras, the lazy fields read them
 * back, and initData fills the form and seeds two calendars. Each year dialog opens on one of
 * those calendars and writes the picked date back into it.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.dialog.YearDialog
import java.util.Calendar

class CustomerDetailAddWorkActivity : BaseActivity() {

    companion object Launcher {

        /**
         * Add mode: no extras are set, so every lazy field below reads null.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, CustomerDetailAddWorkActivity::class.java),
                requestCode
            )
        }

        fun start(
            activity: AppCompatActivity,
            name: String,
            post: String,
            startTime: String,
            endTime: String,
            content: String,
            requestCode: Int
        ) {
            // Edit mode: these keys must match the ones the lazy fields read. The startTime and
            // endTime arguments travel as startDate and endDate.
            activity.startActivityForResult(
                Intent(activity, CustomerDetailAddWorkActivity::class.java)
                    .putExtra("name", name)
                    .putExtra("post", post)
                    .putExtra("startDate", startTime)
                    .putExtra("endDate", endTime)
                    .putExtra("content", content),
                requestCode
            )
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_customer_detail_add_work

    override fun initView() {
    }

    /**
     * Each value is read on first use in initData, and is null when the add-mode launcher was
     * used.
     */
    private val mName by lazy { intent.getStringExtra("name") }
    private val mPost by lazy { intent.getStringExtra("post") }
    private val mStartDate by lazy { intent.getStringExtra("startDate") }
    private val mEndDate by lazy { intent.getStringExtra("endDate") }
    private val mContent by lazy { intent.getStringExtra("content") }

    override fun initData() {
        // A non-empty name marks edit mode, which shows the delete action and picks the second
        // title. Add mode hides delete.
        findViewById<TextView>(R.id.mTvDelete).visibility =
            if (mName.isNullOrEmpty()) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.mTvTitle).text = if (mName.isNullOrEmpty()) "添加工作经历" else "修改工作经历"
        findViewById<EditText>(R.id.mEtName).setText(mName)
        findViewById<EditText>(R.id.mEtPost).setText(mPost)
        findViewById<TextView>(R.id.mTvStartDate).text = mStartDate
        findViewById<TextView>(R.id.mTvEndDate).text = mEndDate
        findViewById<EditText>(R.id.mEtContent).setText(mContent)

        // Each year string must parse as a whole number, or toInt throws. Only YEAR is replaced,
        // so "2015" gives a date in 2015 with today's month and day.
        mStartDate?.apply {
            mStartCalendar = Calendar.getInstance()
            mStartCalendar.set(Calendar.YEAR, toInt())
        }
        mEndDate?.apply {
            mEndCalendar = Calendar.getInstance()
            mEndCalendar.set(Calendar.YEAR, toInt())
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onDeleteClick(v: View) {
        finish()
    }

    fun onSubmitClick(v: View) {
        finish()
    }

    /**
     * Holds only the most recently opened dialog, so onDestroy dismisses that one.
     */
    private var yearDialog: YearDialog? = null

    override fun onDestroy() {
        super.onDestroy()
        yearDialog?.dismiss()
    }

    /**
     * These are the seed dates for the year dialogs. They stay at the current date unless initData
     * or a selection changes them.
     */
    private var mStartCalendar = Calendar.getInstance()
    private var mEndCalendar = Calendar.getInstance()

    fun onStartDateClick(v: View) {
        yearDialog = YearDialog(mContext)
        yearDialog?.getOptions()?.date = mStartCalendar
        yearDialog?.setOnDateSelectedListener {
            // Copying the picked time into the same calendar makes the next dialog open on it. The
            // label shows only the year, so any date in 2018 shows 2018.
            mStartCalendar.timeInMillis = it.timeInMillis
            findViewById<TextView>(R.id.mTvStartDate).text =
                mStartCalendar.get(Calendar.YEAR).toString()
        }
        yearDialog?.show()
    }

    fun onEndDateClick(v: View) {
        yearDialog = YearDialog(mContext)
        yearDialog?.getOptions()?.date = mEndCalendar
        yearDialog?.setOnDateSelectedListener {
            mEndCalendar.timeInMillis = it.timeInMillis
            findViewById<TextView>(R.id.mTvEndDate).text = mEndCalendar.get(Calendar.YEAR).toString()
        }
        yearDialog?.show()
    }
}
