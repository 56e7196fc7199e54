/*
 * Displays one agreement text chosen by the int extra "type": 0 gives the user agreement and 1 the
 * privacy policy, while any other value gives a generic title and empty content. initData sets the
 * title and asks UserViewModel to load the agreement for that type. The observer in initView then
 * picks the matching field from the result.
 */
package com.pelbetro.iworks.mvvm.view.activity.me

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.view.View
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import kotlinx.android.synthetic.main.activity_me_agreement.*

/**
 * 协议
 */
class AgreementActivity : BaseActivity() {
    private val viewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())[UserViewModel::class.java]
    }

    // A missing extra defaults to 0, which selects the user agreement.
    private val type by lazy {
        intent.getIntExtra("type", 0)
    }

    override fun getLayoutId(): Int = R.layout.activity_me_agreement

    override fun initView() {
        viewModel.agreement.observe(this, Observer {
            it?.apply {
                mTvContent.text = when (type) {
                    0 -> this.userAgreement
                    1 -> this.privacyPolicy
                    else -> ""
                }
            }
        })
    }

    override fun initData() {
        mTvTitle.text = when (type) {
            0 -> "软件用户协议"
            1 -> "软件隐私协议"
            else -> "协议"
        }
        viewModel.loadAgreement(mContext, type)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    companion object {

    }
}
