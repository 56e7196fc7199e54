/*
 * Lists login records in rows from listitem_me_login_device. Each row shows the device name and
 * the creation time formatted as yyyy-MM-dd HH:mm:ss. A tag is made visible only on the entry
 * whose loginDeviceIp equals the device id stored through ShareHelper.
 */
package com.pelbetro.iworks.mvvm.view.adapter.me

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.alnonor.frame.util.DateUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.LoginDeviceBean
import com.pelbetro.iworks.share.ShareHelper

class LoginDeviceAdapter : BaseAdapter<LoginDeviceBean> {

    /**
     * Read on first access, which is the first bind, and then reused for every row for the
     * adapter's lifetime.
     */
    private val mDevice by lazy { ShareHelper.getDeviceId() }

    constructor(context: Context, list: MutableList<LoginDeviceBean>) : super(context, list)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView

        val bean = this.getItem(position)
        if (bean != null) {
            itemView.findViewById<TextView>(R.id.mTvName).text = bean.loginDeviceName
            // A null createTime is formatted as 0L instead of failing.
            itemView.findViewById<TextView>(R.id.mTvTime).text = DateUtils.format(bean.createTime ?: 0L, "yyyy-MM-dd HH:mm:ss")

            // tag the entry that belongs to this device
            if (mDevice == bean.loginDeviceIp) {
                // Visibility is set in both branches so that a recycled row never keeps the tag of
                // the entry it showed before.
                itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.mTvTag).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = DimensionUtils.inflate3(context, R.layout.listitem_me_login_device, parent, false)!!
        return ItemViewHolder(view)
    }
}
