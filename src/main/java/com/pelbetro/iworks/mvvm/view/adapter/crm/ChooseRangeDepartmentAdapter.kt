/*
 * Lists the departments at one level of the range picker. Each row has a checkbox that selects or
 * clears all of that department's children at once, and tapping the row opens the next level down.
 * ChooseRangeActivity owns the selection state: binding asks it whether every child is selected,
 * and the checkbox passes the whole childList, together with the owning fragment, to its add or
 * remove methods. Opening a level goes through the fragment's pushChildFragment.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity
import com.pelbetro.iworks.mvvm.view.fragment.crm.ChooseRangeFragment

class ChooseRangeDepartmentAdapter(context: Context, var mFragment: ChooseRangeFragment, list: MutableList<OrganizationalBean>?)
    : BaseAdapter<OrganizationalBean>(context, list){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_range_department, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val itemView = itemHolder.itemView

        getItem(position)?.let {
            // The checkbox's selected flag is set to match the icon, so the click handler can read
            // the current state straight from the view.
            var isAllSelected = (mActivity as ChooseRangeActivity).allSelected(it.childList)
            itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(if(isAllSelected) R.drawable.ic_crm_customer_select_selected else R.drawable.ic_crm_customer_select_normal)
            itemView.findViewById<ImageView>(R.id.mIvSelected).setSelected(isAllSelected)

            itemView.findViewById<TextView>(R.id.mTvName).text = it.depName.toString()
            // A userCount of 12 shows as "(12)". depName goes through toString(), so a null name
            // shows as the text "null".
            itemView.findViewById<TextView>(R.id.mTvCount).text = "("+it.userCount+")"

            itemView.findViewById<ImageView>(R.id.mIvSelected).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // After the activity call, the icon and flag are flipped in place rather than
                    // by rebinding the row, so the next tap sees the new state.
                    var isAllSelected = itemView.findViewById<ImageView>(R.id.mIvSelected).isSelected

                    if (isAllSelected){
                        (mActivity as ChooseRangeActivity).removeSelectedList(mFragment, it.childList)

                        itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_crm_customer_select_normal)
                        itemView.findViewById<ImageView>(R.id.mIvSelected).setSelected(false)
                    }else{
                        (mActivity as ChooseRangeActivity).addSelectedList(mFragment, it.childList)

                        itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(R.drawable.ic_crm_customer_select_selected)
                        itemView.findViewById<ImageView>(R.id.mIvSelected).setSelected(true)
                    }
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // depName!! throws if the department has no name.
                    mFragment.pushChildFragment(it.depName!!, it.id, it.childList)
                }
            })
        }
    }
}
