/*
 * Fills the company list of CompanyPopup with UserInfoBean entries, each showing an avatar and a
 * business name. The marked row is not kept in the adapter. On each bind it is worked out by
 * comparing the row's businessId with that of the user currently held in AppManager's
 * userInfoLiveData. A tap only passes the businessId to the popup's selectCompanyPosition, so the
 * mark moves only once that user info changes and the rows are bound again.
 */
package com.pelbetro.iworks.mvvm.view.adapter

import com.alnonor.frame.extend.DimensionUtils.inflate3
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.popup.CompanyPopup
import kotlinx.android.synthetic.main.listitem_popupwindow_company.view.*

class CompanyPopupwindowAdapter(context: Context, val mPopupwindow: CompanyPopup, list: List<UserInfoBean>?) : BaseAdapter<UserInfoBean>(context, list) {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val view = inflate3(context, R.layout.listitem_popupwindow_company, parent, false)
        return ItemViewHolder(view!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (bean != null) {
            itemView.mLayoutAvatar.setAvatar(bean.avatar, null, bean.businessName, textSize = 11f)

            itemView.mTvName.text = bean.businessName

            // The company of the logged-in user is shown as selected
            if (AppManager.getInstance().userInfoLiveData.value?.businessId == bean.businessId) {
                itemView.mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_blue))
                itemView.mIvSelected.visibility = View.VISIBLE
            } else {
                itemView.mTvName.setTextColor(DimensionUtils.getColor(context, R.color.color_text_1))
                // INVISIBLE keeps the icon's space, so names stay aligned whether a row is marked
                // or not.
                itemView.mIvSelected.visibility = View.INVISIBLE
            }

            itemView.setOnClickListener {
                // Passes the businessId, not the list position; the adapter does not change its
                // own rows here.
                mPopupwindow.selectCompanyPosition(bean.businessId)
            }
        }
    }
}
