/*
 * Lists the people of a department, each with an avatar, a name, an optional status icon and
 * label, and a tag. OssManager turns the status icon path into a presigned URL, which is wrapped
 * in CacheKeyUrl before Glide loads it into the row. Clicking a row opens UserDetailActivity for
 * that person's id, using the adapter's mActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.find.organizational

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
import com.pelbetro.iworks.mvvm.view.activity.UserDetailActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.widget.AvatarLayout

/**
 * 组织架构-人员
 */
@Suppress("DEPRECATION")
class OrganizationalPeopleAdapter(context: Context, list: List<OrganizationalBean>?) : BaseAdapter<OrganizationalBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as BaseAdapter.ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(bean.userHeadImg, bean.userName)
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.userName
            val mLayoutStatus = itemView.findViewById<LinearLayout>(R.id.mLayoutStatus)
            // The status block is hidden whenever statusName is null or empty, whatever statusIcon
            // holds. Both branches set the visibility so a recycled row does not show the previous
            // person's status.
            if (bean.statusName.isNullOrEmpty()) {
                mLayoutStatus.visibility = View.GONE
            } else {
                mLayoutStatus.visibility = View.VISIBLE
                Glide.with(context)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.statusIcon)))
                        .into(itemView.findViewById<ImageView>(R.id.mIvStatus))
                itemView.findViewById<TextView>(R.id.mTvStatus).text = bean.statusName
            }
            // The tag is shown only when isLeader is exactly 0; null or any other value hides it.
            itemView.findViewById<TextView>(R.id.mTvTag).setVisibility(if (bean.isLeader != null && bean.isLeader == 0) View.VISIBLE else View.GONE)
            itemView.setOnClickListener { UserDetailActivity.start(mActivity!!, bean.id) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_find_organizational_people, parent, false)
        return BaseAdapter.ItemViewHolder(view!!)
    }
}
