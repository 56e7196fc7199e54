/*
 * Shows a customer's information in two lists, a base section and a company section. Each list is
 * bound to a CustomerInfoAdapter holding four label-value pairs built in initData. An edit handler
 * opens CustomerInfoEditActivity, a back handler finishes the screen, and the companion launcher
 * starts it with a plain intent.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.crm.CustomerInfoItemBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.CustomerInfoAdapter
import com.pelbetro.iworks.widget.RecyclerView

/**
 * @path com.pelbetro.iworks.mvvm.view.activity.crm
 * @description
 *      客户信息详情页
 */
class CustomerInfoActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_crm_customer_info

    override fun initView() {
    }

    /**
     * In the same call chain, each list gets its layout manager and its nested-scrolling setting
     * before the adapter is assigned. Every bean is built from two strings, and each call of
     * initData replaces both adapters with new fixed lists.
     */
    override fun initData() {
        (this.findViewById(R.id.mLvBase) as RecyclerView).initLinearLayoutManager().setNestedScrollingDisabled().adapter = CustomerInfoAdapter(this.mContext, listOf(
            CustomerInfoItemBean("", ""),
            CustomerInfoItemBean("", ""),
            CustomerInfoItemBean("", ""),
            CustomerInfoItemBean("", "")
        ))
        (this.findViewById(R.id.mLvCompany) as RecyclerView).initLinearLayoutManager().setNestedScrollingDisabled().adapter = CustomerInfoAdapter(this.mContext, listOf(
            CustomerInfoItemBean("", ""),
            CustomerInfoItemBean("", ""),
            CustomerInfoItemBean("", "示范街88号星光楼1001"),
            CustomerInfoItemBean("", "此客户对于公司的金融产品很感兴趣，等待下一步拜访和敲定细节")
        ))
    }

    /**
     * Finishes this screen and returns to the activity that launched it.
     */
    fun onBackClick(view: View) {
        this.finish()
    }

    /**
     * Launches the edit screen without passing any data and leaves this screen on the back stack
     * beneath it.
     */
    fun onEditClick(view: View) {
        CustomerInfoEditActivity.start(this.mActivity)
    }

    /** Launcher */
    companion object CustomerInfoLauncher {

        /**
         * Starts this activity from the given one with an explicit Intent and no extras.
         */
        fun start(activity: AppCompatActivity) {

            activity.startActivity(Intent(activity, CustomerInfoActivity::class.java))
        }
    }
}
