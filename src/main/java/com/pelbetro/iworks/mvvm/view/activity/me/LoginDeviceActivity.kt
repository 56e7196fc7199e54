/*
 * Shows the devices logged in to the account. The lazily created LoginViewModel exposes a
 * loginDevices LiveData, which initView subscribes to. initData attaches the adapter to mLvDisplay
 * and asks the view model to fetch the list. Each emission then refills mDevices, the list the
 * adapter was built on, and triggers a redraw.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.LoginDeviceBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.me.LoginDeviceAdapter
import com.pelbetro.iworks.mvvm.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_me_login_device.*

class LoginDeviceActivity : BaseActivity() {

    /**
     * view model
     */
    private val mViewModel: LoginViewModel by lazy {
        // NewInstanceFactory builds LoginViewModel through its no-argument constructor, and the
        // provider keeps one instance per activity.
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(LoginViewModel::class.java)
    }

    /**
     * 登录设备列表
     */
    private val mDevices = mutableListOf<LoginDeviceBean>()

    /**
     * 列表适配器
     */
    private val mAdapter by lazy {
        LoginDeviceAdapter(mContext, mDevices)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_login_device

    override fun initView() {
        // A null emission is skipped, so the current rows stay on screen; an empty list clears
        // them.
        mViewModel.loginDevices.observe(this, Observer<List<LoginDeviceBean>> { list ->
            list?.let {
                // The list is emptied and refilled in place rather than reassigned, because
                // mDevices is the list that was handed to the adapter.
                mDevices.clear()
                mDevices.addAll(it)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
        mViewModel.fetchDeviceList(mContext)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, LoginDeviceActivity::class.java))
        }
    }
}
