/*
 * Shows the signed-in company's header and a list of contacts, and turns taps on its entry rows
 * into navigation to other screens. initView wires the click handlers and initData fills the
 * header from AppManager's user info and binds the list adapter.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home.find

import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.NoDataActivity
import com.pelbetro.iworks.mvvm.view.activity.business.create.CreateBusinessActivity
import com.pelbetro.iworks.mvvm.view.activity.find.organizational.OrganizationalActivity
import com.pelbetro.iworks.mvvm.view.adapter.home.find.FindContactsAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_home_find_company.*

class CompanyFragment : BaseFragment() {

    companion object Factory {

        fun create(): CompanyFragment = CompanyFragment()
    }

    // Created on first access in initData and seeded with five empty-string items, so the list
    // shows five entries.
    private val mAdapter by lazy { FindContactsAdapter(mContext, mutableListOf("", "", "", "", "")) }

    override fun getLayoutId(): Int = R.layout.fragment_home_find_company


    override fun initView() {

        mLayoutAdd.setOnClickListener {

        }
        mLayoutOrganizational.setOnClickListener {
            OrganizationalActivity.startActivity(mActivity)
        }
        mLayoutDepartment.setOnClickListener {
            // Opens the same screen as the organizational row, with only the boolean argument set
            // to true.
            OrganizationalActivity.startActivity(mActivity, true)
        }
        mLayoutSocial.setOnClickListener {
            // The social, friends and groups rows all open NoDataActivity and differ only in the
            // label text passed.
            NoDataActivity.start(mActivity, "同事圈")
        }
        mLayoutAddEnterprise.setOnClickListener {
            CreateBusinessActivity.start(mActivity)
        }
        mLayoutAddMan.setOnClickListener {

        }
        mLayoutMyFriend.setOnClickListener {
            NoDataActivity.start(mActivity, "我的好友")
        }
        mLayoutMyGroup.setOnClickListener {
            NoDataActivity.start(mActivity, "我的群组")
        }

    }

    override fun initData() {

        // Reads the LiveData's current value once without observing it, so if no user info is
        // loaded yet the header stays unset and later updates are not shown.
        AppManager.getInstance().userInfoLiveData.value?.let {

            mLayoutAvatar.setAvatar(it.logoImg, null, it.businessName, textSize = 14f)
            mTvCompany.text = it.businessName

        }

        // Each extension call returns the list view, so the adapter is set on the configured list.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
