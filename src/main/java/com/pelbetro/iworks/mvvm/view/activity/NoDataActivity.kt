/*
 * Shows an empty-data page whose title comes from the "title" extra that start puts in the intent;
 * onBackClick finishes it.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_no_data.*

class NoDataActivity : BaseActivity() {

    // Read on first use in initData; it is null when start was given a null title.
    private val pageTitle by lazy { intent.getStringExtra("title") }

    companion object {
        fun start(activity: AppCompatActivity, title: String?) {
            activity.startActivity(Intent(activity, NoDataActivity::class.java).putExtra("title", title))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_no_data

    override fun initView() {

    }

    override fun initData() {
        mTvTitle.setText(pageTitle)
    }

    fun onBackClick(v: View) {
        finish()
    }
}
