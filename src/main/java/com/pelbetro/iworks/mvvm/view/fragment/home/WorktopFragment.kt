/*
 * Embeds a CompanyFragment as a child inside this fragment's content area and keeps it informed of
 * visibility changes. The child instance is created together with this fragment, placed by
 * initData through a child-fragment transaction, and receives every onHiddenChanged call this
 * fragment gets.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home

import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.fragment.home.worktop.CompanyFragment

class WorktopFragment : BaseFragment() {

    companion object {

        fun create(): WorktopFragment = WorktopFragment()

    }

    override fun getLayoutId(): Int = R.layout.fragment_home_worktop

    private var companyFragment: CompanyFragment? = CompanyFragment.newInstance()

    override fun initView() {

    }

    override fun initData() {
        childFragmentManager.beginTransaction().run {
            // The non-null assertion holds because the field is only ever assigned at its
            // declaration.
            replace(R.id.mLayoutContent, companyFragment!!)
            // Allowing state loss lets the commit run even after state is saved, though such a
            // commit is then lost on restore.
            commitAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Child fragments do not get onHiddenChanged when their parent is hidden or shown, so the
        // parent forwards it by hand.
        companyFragment?.onHiddenChanged(hidden)
    }


}
