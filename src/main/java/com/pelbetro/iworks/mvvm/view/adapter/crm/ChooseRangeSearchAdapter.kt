/*
 * Shows organizational-member search results as selectable rows and highlights the current search
 * keyword in each member's name. Selection state is not kept here: each bind asks the hosting
 * ChooseRangeActivity whether a bean is selected, and each click adds or removes the bean through
 * that activity. The keyword must be set with setSearch before rows are bound; setSearch itself
 * does not rebind rows that are already on screen.
 */
package com.pelbetro.iworks.mvvm.view.adapter.crm

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity
import com.pelbetro.iworks.share.CacheKeyUrl
import kotlinx.android.synthetic.main.listitem_crm_choose_range_search.view.*

/**
 *
 * @describe    选择范围时搜索结果适配器
 */
class ChooseRangeSearchAdapter(context: Context, list: List<OrganizationalBean>) : BaseAdapter<OrganizationalBean>(context, list) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context, R.layout.listitem_crm_choose_range_search, viewGroup, false)!!)
    }

    // Swaps every exact, case-sensitive match of the keyword for a coloured font tag and parses
    // the result as HTML. For example, "Zhang San" with the keyword "San" becomes "Zhang <font
    // color='#007BFF'>San</font>". A null or empty keyword returns the text unstyled.
    private fun highlightKeyword(text: String): Spanned {
        if (mSearch.isNullOrEmpty()) {
            return SpannableString(text)
        }

        //高亮搜索关键词
        return Html.fromHtml(text.replace(mSearch!!, "<font color='#007BFF'>$mSearch</font>"))
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (viewHolder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (null != bean) {
            //是否已选中
            val selected = (mActivity as ChooseRangeActivity).isSelected(bean)
            // The icon and the view's selected flag are both reset on every bind, because recycled
            // holders still carry the previous row's state.
            itemView.mIvSelected.setImageResource(if (selected) R.drawable.ic_crm_customer_select_selected else R.drawable.ic_crm_customer_select_normal)
            itemView.mIvSelected.isSelected = selected

            //头像
            itemView.mLayoutAvatar.setAvatar(bean.userHeadImg, bean.userName)

            //成员名
            itemView.mTvName.text = highlightKeyword(bean.userName ?: "")

            //所属部门
            itemView.mTvDepartment.text = bean.depName

            //成员状态
            if (bean.statusName.isNullOrEmpty()) {
                // An empty or null status name hides the whole status row, even if a status icon
                // is present.
                itemView.mLayoutStatus.visibility = View.GONE
            } else {
                itemView.mLayoutStatus.visibility = View.VISIBLE

                // The icon is loaded from a presigned OSS URL wrapped in CacheKeyUrl. A null
                // statusIcon is passed as an empty string.
                Glide.with(context)
                        .load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(bean.statusIcon
                                ?: "")))
                        .into(itemView.mIvStatus)

                //成员状态名称
                itemView.mTvStatus.text = bean.statusName
            }

            //组织架构正负责人标识
            itemView.mTvTag.visibility = if (bean.isLeader == 0) View.VISIBLE else View.GONE

            // Selection is read again at click time, not captured at bind time, so the toggle uses
            // the activity's current state.
            itemView.setOnClickListener {
                val selected = (mActivity as ChooseRangeActivity).isSelected(bean)
                //是否已选中
                itemView.mIvSelected.setImageResource(if (selected) R.drawable.ic_crm_customer_select_normal else R.drawable.ic_crm_customer_select_selected)

                // Removal or addition goes to the activity with a null first argument, and the
                // icon set just above already shows the new state.
                if (selected) {
                    (mActivity as ChooseRangeActivity).removeSelectedBean(null, bean)
                } else {
                    (mActivity as ChooseRangeActivity).addSelectedBean(null, bean)
                }
            }
        }
    }

    // The keyword used by highlightKeyword. It stays null, meaning no highlighting, until
    // setSearch is called.
    private var mSearch: String? = null

    fun setSearch(search: String) {
        mSearch = search
    }
}
