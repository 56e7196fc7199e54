/*
 * A static screen whose content comes entirely from its layout; apart from the back button it has
 * no behaviour.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity

class LaboratoryActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_me_laboratory

    override fun initView() {}

    override fun initData() {}

    fun onBackClick(v: View) {
        finish()
    }

    companion object LaboratoryLauncher {

        /**
         * Plain startActivity, so no result comes back to the caller.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, LaboratoryActivity::class.java))
        }
    }
}
