/*
 * Shows a list of department items in a vertical RecyclerView. newInstance stores the list in the
 * arguments bundle, the list is read back lazily on first use and handed to
 * ChooseDepartmentAdapter, and initView attaches that adapter to the view.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement

import android.os.Bundle
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementDepartmentItemBean
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.ChooseDepartmentAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.widget.RecyclerView
import java.io.Serializable

class ChooseDepartmentFragment : BaseFragment() {
    companion object {

        /**
         * @param child 数据源
         */
        fun newInstance(child: List<AchievementDepartmentItemBean>): ChooseDepartmentFragment = ChooseDepartmentFragment().apply {
            arguments = Bundle().apply {
                // The cast needs a list that is Serializable, such as ArrayList; any other list
                // type throws ClassCastException here.
                putSerializable("child", child as Serializable)
            }
        }
    }

    private val mChilds: MutableList<AchievementDepartmentItemBean> by lazy {
        // Read back under the same "child" key that newInstance writes. If the arguments or the
        // key are missing, this cast fails on first access.
        arguments?.getSerializable("child") as MutableList<AchievementDepartmentItemBean>
    }

    private val mAdapter: ChooseDepartmentAdapter by lazy {
        ChooseDepartmentAdapter(mContext, mChilds)
    }

    override fun getLayoutId(): Int = R.layout.fragment_statistics_achievement_choose_department

    override fun initData() {

    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.mLvDisplay).apply {
            this.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (!hidden) {
            // Runs only when the fragment becomes visible again, so the rows are redrawn from the
            // list's contents at that moment.
            mAdapter.notifyDataSetChanged()
        }
    }
}
