package com.pelbetro.iworks.mvvm.view.fragment.home

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.home.find.CompanyFragment

class FindFragment : BaseFragment() {

    companion object Factory {
        fun newInstance(): FindFragment {
            return FindFragment()
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_home_find

    override fun bindClickListeners() {
    }

    override fun initData() {
        val transaction =
            childFragmentManager.beginTransaction()
        // Using replace instead of add means a repeated initData swaps in a fresh CompanyFragment
        // rather than stacking a second one.
        transaction.replace(R.id.mFragmentContainer, CompanyFragment.newInstance())
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
