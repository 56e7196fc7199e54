/*
 * Lists the people at one level of the range picker, showing each person's avatar, name, an
 * optional status badge and a tag, and lets each row be toggled in or out of the selection.
 * ChooseRangeActivity owns that selection: binding and every click ask its isSelected for the
 * person. A click then calls addSelectedBean or removeSelectedBean with the owning fragment. The
 * row changes its own check icon on click instead of waiting for a rebind.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity
import com.pelbetro.iworks.mvvm.view.fragment.crm.ChooseRangeFragment
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.widget.AvatarLayout

class ChooseRangePeopleAdapter(context: Context, var mFragment: ChooseRangeFragment, list: MutableList<OrganizationalBean>?)
    : BaseAdapter<OrganizationalBean>(context, list){


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_range_people, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemViewHolder
        val itemView = itemHolder.itemView

        getItem(position)?.let { it ->
            var isSelected = (mActivity as ChooseRangeActivity).isSelected(it)
            itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(if(isSelected) R.drawable.ic_crm_customer_select_selected else R.drawable.ic_crm_customer_select_normal)
            itemView.findViewById<ImageView>(R.id.mIvSelected).setSelected(isSelected)

            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(it.userHeadImg, it.userName)
            itemView.findViewById<TextView>(R.id.mTvName).text = it.userName

            // The status row is hidden when statusName is null or empty. Otherwise its icon is
            // loaded through Glide from the presigned URL that OssManager gives for statusIcon,
            // wrapped in CacheKeyUrl.
            if (it.statusName == null || it.statusName.isNullOrEmpty()){
                itemView.findViewById<LinearLayout>(R.id.mLayoutStatus).visibility = View.GONE
            }else{
                itemView.findViewById<LinearLayout>(R.id.mLayoutStatus).visibility = View.VISIBLE

                Glide.with(context)
                    .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(it.statusIcon)))
                    .into(itemView.findViewById<ImageView>(R.id.mIvStatus))
                itemView.findViewById<TextView>(R.id.mTvStatus).text = it.statusName
            }

            // The tag shows only when isLeader is exactly 0; null or any other value hides it.
            itemView.findViewById<TextView>(R.id.mTvTag).visibility = if (it.isLeader != null && it.isLeader == 0) View.VISIBLE else View.GONE

            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Selection is read again from the activity at click time rather than from the
                    // view's selected flag, which this handler does not change.
                    var isSelected = (mActivity as ChooseRangeActivity).isSelected(it)

                    // The icon is set to the opposite of the current state before the activity is
                    // updated, so a selected person shows the normal icon and is then removed.
                    itemView.findViewById<ImageView>(R.id.mIvSelected).setImageResource(if(isSelected) R.drawable.ic_crm_customer_select_normal else R.drawable.ic_crm_customer_select_selected)

                    if (isSelected){
                        (mActivity as ChooseRangeActivity).removeSelectedBean(mFragment, it)
                    }else{
                        (mActivity as ChooseRangeActivity).addSelectedBean(mFragment, it)
                    }
                }
            })
        }
    }
}
