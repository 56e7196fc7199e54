/*
 * Shows one level of an organizational tree: a title, a breadcrumb trail, an optional count, and
 * that level's children split into department and person lists. All state comes from the arguments
 * Bundle built by newInstance. openChild adds the chosen title to the crumbs and asks the host
 * activity to push a new instance for that child, so drilling down stacks fragments. Back and
 * search clicks go to the host, which must be an OrganizationalActivity for the casts to succeed.
 */
package com.pelbetro.iworks.mvvm.view.fragment.find.organizational

import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.mvvm.view.activity.find.organizational.OrganizationalActivity
import com.pelbetro.iworks.mvvm.view.adapter.find.organizational.OrganizationalCrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.find.organizational.OrganizationalDepartmentAdapter
import com.pelbetro.iworks.mvvm.view.adapter.find.organizational.OrganizationalPeopleAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_find_organizational.*
import java.io.Serializable

@Suppress("UNCHECKED_CAST")
class OrganizationalFragment : BaseFragment() {

    /**
     * These lazy reads need arguments to be set, as newInstance does, before first access.
     */
    private val mTitle by lazy { arguments!!.getString("title") }
    private val mCount by lazy { arguments!!.getInt("count", 0) }
    private val mCrumbs by lazy { arguments!!.getStringArray("crumbs") }
    private val mId by lazy { arguments!!.getInt("id", 0) }
    private val mChild by lazy { arguments!!.getSerializable("child") as MutableList<OrganizationalBean> }

    override fun getLayoutId(): Int = R.layout.fragment_find_organizational

    override fun initView() {
        mLayoutBack.setOnClickListener { (mActivity as OrganizationalActivity).goBack() }
        mLayoutSearch.setOnClickListener { (mActivity as OrganizationalActivity).showSearch() }
    }

    override fun initData() {
        mTvTitle.text = mTitle
        mLvCrumbs.initLinearLayoutManager(0)
            .setNestedScrollingDisabled()
            .adapter = OrganizationalCrumbsAdapter(mContext, mCrumbs.toMutableList())
        // Scrolls to the last crumb so the current level stays visible; with three crumbs this is
        // position 2.
        mLvCrumbs.scrollToPosition(mCrumbs.toMutableList().size - 1)
        // The count shows only at the top level (one crumb) and when it is not -1; a null count
        // was stored as 0, so 0 is shown.
        if (mCrumbs.size == 1 && mCount != -1) {
            mTvCount.text = mCount.toString()
            mTvCount.visibility = VISIBLE
        } else {
            mTvCount.text = null
            mTvCount.visibility = GONE
        }

        // 按条目类型分区
        val organizationalBeanDepartment = mutableListOf<OrganizationalBean>()
        val organizationalBeanPerson = mutableListOf<OrganizationalBean>()
        mChild?.forEach {
            // Only userType 1 counts as a person; null or any other value falls into the
            // department list.
            if(it.userType != null && it.userType == 1){
                organizationalBeanPerson.add(it)
            }else {
                organizationalBeanDepartment.add(it)
            }
        }
        // The divider appears only when both lists have entries.
        mVLine.visibility = if (organizationalBeanDepartment.isEmpty() || organizationalBeanPerson.isEmpty()) GONE else VISIBLE
        mLvDepartment.initLinearLayoutManager()
            .setNestedScrollingDisabled()
            .adapter = OrganizationalDepartmentAdapter(mContext, this, organizationalBeanDepartment)
        mLvPeople.initLinearLayoutManager()
            .setNestedScrollingDisabled()
            .adapter = OrganizationalPeopleAdapter(mContext, organizationalBeanPerson)
    }

    fun openChild(title: String, count: Int?, id: Int?, child: MutableList<OrganizationalBean>) {
        // Copies the crumbs so this fragment's own trail is left unchanged for when the user comes
        // back to it.
        val newList = mCrumbs.toMutableList()
        newList.add(title)
        (mActivity as OrganizationalActivity).addFragment(newInstance(title, count, newList, id, child), true)
    }

    /**
     * Returns 0 when newInstance was given a null id.
     */
    fun getFragmentId(): Int? = mId

    fun getChildren() = mChild

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(title: String, count: Int?, crumbs: MutableList<String>, id: Int?, child: MutableList<OrganizationalBean>): OrganizationalFragment {
            val fragment = OrganizationalFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putInt("count", count ?: 0)
            bundle.putStringArray("crumbs", crumbs.toTypedArray())
            bundle.putInt("id", id ?: 0)
            // The list must be Serializable at runtime, such as the ArrayList behind
            // mutableListOf, or this cast throws.
            bundle.putSerializable("child", child as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

}
