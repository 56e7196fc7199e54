/*
 * Lets the user choose between joining an existing business and creating a new one, and shows a
 * count badge. initData asks NoticeViewModel to load the count, and the readStatus observer
 * registered in initView shows or hides the badge.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.business.create.CreateBusinessActivity
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import kotlinx.android.synthetic.main.activity_me_join_or_create_company.*

class JoinOrCreateCompanyActivity : BaseActivity() {


    private val mViewModel: NoticeViewModel by lazy {
        val factory = ViewModelProvider.NewInstanceFactory()
        ViewModelProvider(this, factory).get(com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_join_or_create_company

    override fun initView() {
        mViewModel.readStatus.observe(this, Observer {
            it?.let {
                // A count of zero or less hides the badge. A count from 1 to 99 is shown as its
                // number, and anything above 99 is replaced by fixed text.
                if (it > 0) {
                    mTvCount.visibility = View.VISIBLE
                    mTvCount.text = if (it > 99) "" else it.toString()
                } else {
                    mTvCount.visibility = View.GONE
                }
            }
        })
    }

    override fun initData() {
        mViewModel.loadReadStatus(mContext)
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onJoinClick(v: View) {
        // Opens the join flow; this screen stays on the back stack beneath it.
        JoinCompanyActivity.startActivity(mActivity)
    }

    fun onCreateClick(v: View) {
        CreateBusinessActivity.start(mActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is cleared after the activity is destroyed.
        mViewModel.clear()
    }

    companion object {

        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, JoinOrCreateCompanyActivity::class.java))
        }
    }
}
