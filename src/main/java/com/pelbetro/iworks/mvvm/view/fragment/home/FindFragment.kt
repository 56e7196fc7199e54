/*
 * Find tab page whose only content is a CompanyFragment placed in its own child container when
 * initData runs.
 */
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

    override fun getLayoutId(): Int = R.layout.fragment_home_find

    override fun initView() {
    }

    override fun initData() {
        val transaction =
            childFragmentManager.beginTransaction()
        // replace first drops whatever already sits in the container, so running initData again
        // leaves one CompanyFragment rather than a stack.
        transaction.replace(R.id.mFragmentContainer, CompanyFragment.create())
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
