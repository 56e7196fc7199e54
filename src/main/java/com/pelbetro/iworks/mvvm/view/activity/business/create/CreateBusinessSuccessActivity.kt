/*
 * Shows a confirmation screen after a business is created. `start` puts the `CreateBusinessBean`
 * into the intent under "bean", and `mBean` reads it back. Tapping Enter shows the loading dialog
 * and sends the bean's `businessId` to `UserViewModel.updateUserInfo`. The `saveResult` observer
 * set up in `initView` closes the dialog, and if the result is non-null it moves to `HomeActivity`
 * through `startWithChangeUser`.
 */
package com.pelbetro.iworks.mvvm.view.activity.business.create

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.business.CreateBusinessBean
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel

class CreateBusinessSuccessActivity : BaseActivity() {

    companion object {
        /**
         * The extra key "bean" must match the key `mBean` reads with `getSerializableExtra`.
         */
        fun start(activity: AppCompatActivity, bean: CreateBusinessBean) {
            activity.startActivity(Intent(activity, CreateBusinessSuccessActivity::class.java)
                    .putExtra("bean", bean))
        }
    }

    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    private val mBean: CreateBusinessBean by lazy {
        // This is only read when first used, in `onEnterClick`. The cast throws if the activity
        // was started without a bean under this key.
        intent.getSerializableExtra("bean") as CreateBusinessBean
    }

    override fun getLayoutId(): Int = R.layout.activity_business_create_business_success

    override fun initView() {
        // The dialog is dismissed on every emission. A null result only hides it and leaves the
        // user on this screen.
        mViewModel.saveResult.observe(this, Observer {
            loadingDialog.dismiss()
            it?.let {
                HomeActivity.startWithChangeUser(mActivity)
            }
        })
    }

    override fun initData() {

    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    fun onEnterClick(v: View) {
        // Shown before the request starts, and only the `saveResult` observer in `initView`
        // dismisses it.
        loadingDialog.show()
        mViewModel.updateUserInfo(mContext, mBean.businessId)
    }

}
