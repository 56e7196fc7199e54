/*
 * Lists departments, each row showing the department name and its userCount. Clicking a row hands
 * the department's name, count, id and childList to the OrganizationalFragment passed in, through
 * openChild. Moving into a sub-department is therefore handled by that fragment, not by this
 * adapter.
 */
package com.pelbetro.iworks.mvvm.view.adapter.find.organizational

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.mvvm.view.fragment.find.organizational.OrganizationalFragment

/**
 * 组织架构-部门
 */
@Suppress("DEPRECATION")
class OrganizationalDepartmentAdapter(
        context: Context,
        val mFragment: OrganizationalFragment,
        list: List<OrganizationalBean>?
) : BaseAdapter<OrganizationalBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.depName.toString()
            itemView.findViewById<TextView>(R.id.mTvCount).text = bean.userCount.toString()
            // The lambda captures this row's bean, so the listener is replaced each time the view
            // is bound to another department.
            itemView.setOnClickListener { mFragment.openChild(bean.depName!!, bean.userCount, bean.id, bean.childList) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_find_organizational_department, parent, false)
        return BaseAdapter.ItemViewHolder(view!!)
    }
}
