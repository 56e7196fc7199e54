/*
 * Shows the user's identities in rows from listitem_me_personal_change_identity and marks the one
 * matching AppManager's current user info. An identity whose businessId is null or 0 is treated as
 * the personal account: it shows a fixed label and the plain nickname. Tapping it opens a confirm
 * dialog whose right button calls PersonalActivity.updateAvatar. Rows with any other businessId
 * prefix the name as the in-company name, and tapping them opens CompanyDetailActivity.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.me.CompanyDetailActivity
import com.pelbetro.iworks.mvvm.view.activity.me.PersonalActivity
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.widget.AvatarLayout

class PersonalChooseIdentityAdapter : BaseAdapter<UserInfoBean> {

    /**
     * Holds the most recently created dialog so that its own button listeners can dismiss it; each
     * tap on a personal row replaces it.
     */
    private var dialog: TextViewDialog? = null

    constructor(context: Context, list: MutableList<UserInfoBean>) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = this.getItem(position)
        if (bean != null) {
            itemView.findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(bean.avatar, name = bean.nickName, fallbackName = bean.businessName)

            // For example, businessId 0 or null shows the fixed personal label, while businessId 5
            // shows businessName.
            itemView.findViewById<TextView>(R.id.mTvCompany).text = if (bean.businessId != null && bean.businessId != 0) bean.businessName else "个人账号"

            // Read from the live data's current value at bind time, so a later identity switch
            // shows only after the rows are rebound. If that value is null, both ids are null.
            val userId = AppManager.getInstance().userInfoLiveData.value?.userId
            val businessId = AppManager.getInstance().userInfoLiveData.value?.businessId
            // the identity in use: same company, or the personal account of the same user
            val current = (businessId != null && businessId == bean.businessId)
                    || (businessId == null && bean.businessId == null && userId == bean.userId)
            itemView.findViewById<TextView>(R.id.mTvCurrent).visibility = if (current) View.VISIBLE else View.GONE

            itemView.findViewById<TextView>(R.id.mTvName).text = if (bean.businessId != null && bean.businessId != 0) "企业内姓名：${bean.nickName}" else bean.nickName

            itemView.setOnClickListener {
                // This repeats the null-or-0 test used for the labels, so the rows labelled as
                // personal are the ones that get the dialog.
                if (bean.businessId == null || bean.businessId == 0) {
                    dialog = TextViewDialog(context)
                            .configure("切换身份", "是否切换身份到个人账号", leftListener = View.OnClickListener {
                                dialog?.dismiss()
                            }, rightListener = View.OnClickListener {
                                // The cast throws ClassCastException if the adapter's activity is
                                // not a PersonalActivity.
                                dialog?.dismiss()
                                (mActivity as PersonalActivity).updateAvatar(bean.businessId)
                            })
                    dialog?.show()
                } else
                    CompanyDetailActivity.start(mActivity!!, bean.id, bean.businessId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! throws if inflate3 returns null. attachToRoot is false because RecyclerView adds
        // the row itself.
        val view = DimensionUtils.inflate3(context, R.layout.listitem_me_personal_change_identity, parent, false)!!
        return ItemViewHolder(view)
    }
}
