/*
 * Shows one level of an organization tree in the CRM range picker, with its children split into
 * departments and people, a breadcrumb trail and a select-all toggle. create packs the title,
 * crumbs, id and children into arguments, and lazy properties read them back. Drilling down goes
 * through pushChildFragment, which extends the crumbs and hands a new instance to the hosting
 * ChooseRangeActivity. Selection state lives in that activity: the buttons call into it, the
 * adapters are given this fragment, and refreshLists re-reads the state on resume and whenever the
 * fragment is shown again.
 */
package com.pelbetro.iworks.mvvm.view.fragment.crm

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseRangeCrumbsAdapter
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseRangeDepartmentAdapter
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseRangePeopleAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_crm_choose_range.*
import java.io.Serializable

class ChooseRangeFragment : BaseFragment() {

    companion object ChooseRangeFactory {

        /**
         * children must be a Serializable list such as ArrayList, or the cast fails; a null id is
         * stored as 0, so getRangeId never returns null.
         */
        fun create(title: String, crumbs: List<String>, id: Int?, children: List<OrganizationalBean>): ChooseRangeFragment {
            return ChooseRangeFragment().apply {
                val bundle = Bundle()
                bundle.putString("title", title)
                bundle.putStringArray("crumbs", crumbs.toTypedArray())
                bundle.putInt("id", id ?: 0)
                bundle.putSerializable("child", children as Serializable)
                arguments = bundle
            }
        }

    }

    private val mTitle: String? by lazy {
        arguments!!.getString("title")
    }

    private val mCrumbs by lazy {
        arguments!!.getStringArray("crumbs")
    }

    private val mId: Int by lazy {
        arguments!!.getInt("id", 0)
    }

    private val mChild: List<OrganizationalBean> by lazy {
        // Casts back the list that create stored under "child".
        @Suppress("UNCHECKED_CAST")
        (arguments!!.getSerializable("child") as MutableList<OrganizationalBean>)
    }

    /**
     * 获取Id
     */
    fun getRangeId(): Int? = mId

    /**
     * 获取Children
     */
    fun getChildren(): List<OrganizationalBean> = mChild

    /**
     * push 子Fragment
     */
    fun pushChildFragment(title: String, id: Int?, children: List<OrganizationalBean>) {
        // Works on a copy so this level's trail is left unchanged; for example, crumbs [Company,
        // Sales] plus the title Team gives the child [Company, Sales, Team].
        val crumbs = mCrumbs.toMutableList()
        crumbs.add(title)
        val fragment = create(title, crumbs, id, children)
        (mActivity as ChooseRangeActivity).pushFragment(fragment, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_crm_choose_range
    }

    override fun initData() {
        mLayoutBack.setOnClickListener {
            (mActivity as ChooseRangeActivity).handleBack()
        }
        mLayoutSearch.setOnClickListener {
            (mActivity as ChooseRangeActivity).showSearch()
        }
        mLayoutSelectAll.setOnClickListener {
            // refreshSelection keeps isSelected in step with the activity, so a tap removes every
            // child when all are already selected and adds them all otherwise.
            if (mIvSelected.isSelected) {
                (mActivity as ChooseRangeActivity).removeSelectedList(this, getChildren(), true)
            } else {
                (mActivity as ChooseRangeActivity).addSelectedList(this, getChildren(), true)
            }
        }
        mBtnConfirm.setOnClickListener {
            mActivity.finish()
        }
    }

    override fun initView() {
        mTvTitle.text = mTitle
        val lvCrumbs = mLvCrumbs.initLinearLayoutManager(LinearLayoutManager.HORIZONTAL)
        lvCrumbs.adapter = ChooseRangeCrumbsAdapter(mContext, mCrumbs.toMutableList())
        // Scrolls to the last crumb so the current level stays in view when the trail is wider
        // than the screen.
        mLvCrumbs.scrollToPosition(mCrumbs.size - 1)

        val departments = ArrayList<OrganizationalBean>()
        val people = ArrayList<OrganizationalBean>()
        getChildren().forEach {
            // Only userType 1 counts as a person, and null or any other value goes to departments;
            // for example, children with userType null, 0 and 1 give two departments and one
            // person.
            if (it.userType == null || it.userType != 1) {
                departments.add(it)
            } else {
                people.add(it)
            }
        }

        // Select-all is hidden only when there are no children, and the divider shows only when
        // both lists have entries.
        mLayoutSelectAll.visibility = if (departments.isEmpty() && people.isEmpty()) View.GONE else View.VISIBLE
        mVLine.visibility = if (departments.isEmpty() || people.isEmpty()) View.GONE else View.VISIBLE
        val lvDepartment = mLvDepartment.initLinearLayoutManager()
        lvDepartment.adapter = ChooseRangeDepartmentAdapter(mContext, this, departments)
        val lvPeople = mLvPeople.initLinearLayoutManager()
        lvPeople.adapter = ChooseRangePeopleAdapter(mContext, this, people)
    }

    fun refreshSelection() {
        // 刷新全选按钮.
        val selected = (mActivity as ChooseRangeActivity).allSelected(getChildren())
        mIvSelected.setImageResource(if (selected) R.drawable.ic_crm_customer_select_selected else R.drawable.ic_crm_customer_select_normal)
        mIvSelected.isSelected = selected
        // 刷新已选人数
        val selectedCount = (mActivity as ChooseRangeActivity).getSelectedCount()
        mTvCount.text = "已选 ${selectedCount}人"
    }

    fun refreshLists() {
        // 刷新选中
        refreshSelection()
        // 刷新列表
        mLvDepartment.adapter?.notifyDataSetChanged()
        // The adapters keep the lists built in initView, so a redraw is enough to show new
        // selection marks.
        mLvPeople.adapter?.notifyDataSetChanged()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing a hidden fragment does not call onResume, so selection changes made in other
        // fragments are picked up here.
        if (!hidden) {
            refreshLists()
        }
    }

    override fun onResume() {
        super.onResume()
        mLayoutContainer.setBackgroundColor(getColor(mContext, R.color.white))
        // 刷新列表
        refreshLists()
    }

}
