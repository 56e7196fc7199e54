/*
 * Shows a contacts list and a set of clickable entry rows for the personal side of the find
 * section. initView registers the row listeners and initData binds the list adapter.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home.find

import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.adapter.home.find.FindContactsAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_home_find_personal.*

class PersonalFragment : BaseFragment() {

    companion object Factory

    // Created on first access in initData and seeded with three empty-string items, so the list
    // shows three entries.
    private val mAdapter by lazy { FindContactsAdapter(mContext, mutableListOf("", "", "")) }

    override fun getLayoutId(): Int = R.layout.fragment_home_find_personal

    override fun initView() {
        mLayoutAdd.setOnClickListener {

        }
        mLayoutCreateCompany.setOnClickListener {

        }
        mLayoutNewFriend.setOnClickListener {

        }
        mLayoutMyFriend.setOnClickListener {

        }
        mLayoutMyGroup.setOnClickListener {

        }
    }

    override fun initData() {

        // The chained extensions return the list view, so the adapter lands on the configured
        // list.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
