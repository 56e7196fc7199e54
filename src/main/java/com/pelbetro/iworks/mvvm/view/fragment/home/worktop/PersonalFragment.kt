/*
 * A placeholder screen for the personal worktop tab that inflates its layout and adds no data
 * loading or view setup.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home.worktop

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment

class PersonalFragment : BaseFragment() {

    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_worktop_personal

    override fun initData() {
    }

    override fun initView() {
    }
}
