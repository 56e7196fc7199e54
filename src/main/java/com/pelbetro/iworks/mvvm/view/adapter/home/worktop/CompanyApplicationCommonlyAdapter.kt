/*
 * Binds the user's commonly used applications into a four-column grid for a CompanyFragment and
 * lets them be reordered and removed. setEditable toggles edit mode. In edit mode each cell shows
 * a delete icon that calls back into the fragment, and a tap on the cell does nothing. Outside
 * edit mode a tap routes by URL prefix, hands product or customer class names to the fragment, or
 * loads the class and starts it. moveItem changes the order of the list itself and then tells
 * RecyclerView about the move.
 */
package com.pelbetro.iworks.mvvm.view.adapter.home.worktop

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.ApplicationBean
import com.pelbetro.iworks.manager.OssManager
import com.pelbetro.iworks.mvvm.view.activity.X5WebActivity
import com.pelbetro.iworks.mvvm.view.activity.customer.CustomerActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductActivity
import com.pelbetro.iworks.mvvm.view.fragment.home.worktop.CompanyFragment
import com.pelbetro.iworks.share.CacheKeyUrl
import com.pelbetro.iworks.d.ToastHelper

import java.util.Collections

class CompanyApplicationCommonlyAdapter(context: Context, private val fragment: CompanyFragment, list: MutableList<ApplicationBean>)
    : BaseAdapter<ApplicationBean>(context, list) {

    private var editable = false

    init {
        // Stable ids have to be decided before the adapter gets observers, which is why this runs
        // in the constructor; RecyclerView rejects the change afterwards.
        setHasStableIds(false)
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Moves one item by swapping it with each neighbour in turn, so the items in between shift by
     * one; e.g. from 1 to 3 on [A,B,C,D] gives [A,C,B,D] and then [A,C,D,B]. When from equals to,
     * nothing is swapped but the move is still notified, and an index out of range makes the swap
     * throw.
     */
    fun moveItem(from: Int, to: Int) {
        if (from < to) {
            for (i in from until to) {
                Collections.swap(getDataSource(), i, i + 1)
            }
        } else if (from >= to + 1) {
            for (i in from downTo to + 1) {
                Collections.swap(getDataSource(), i, i - 1)
            }
        }
        // Signals a move rather than a full refresh, so RecyclerView can animate the row to its
        // new place.
        notifyItemMoved(from, to)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = DimensionUtils.inflate3(context, R.layout.griditem_home_worktop_company_application_commonly, parent, false)
        return ItemViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        item?.let {

            // Same width math as the full grid: 1080px at density 3 gives (1080 - 270 - 72) / 4 =
            // 184px per cell.
            val itemWidth = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 30f) * 3
                    - DimensionUtils.dp2px(context, 24f)) / 4
            val container = itemView.findViewById<LinearLayout>(R.id.mLayoutContainer)
            (container.layoutParams as LinearLayout.LayoutParams).apply {
                width = itemWidth
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            val ivIcon = itemView.findViewById<ImageView>(R.id.mIvIcon)
            // The tag is set before the load, so a later bind of the same URL sees it and skips
            // loading the icon again.
            if (ivIcon.getTag(R.id.tag_image) == null || ivIcon.getTag(R.id.tag_image) != item.functionAppIconUrl) {
                ivIcon.setTag(R.id.tag_image, item.functionAppIconUrl)
                Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(item.functionAppIconUrl))).into(itemView.findViewById<ImageView>(R.id.mIvIcon))
            }

            itemView.findViewById<TextView>(R.id.mTvName).text = item.functionAppName
            itemView.findViewById<TextView>(R.id.mTvName).paint.isFakeBoldText = true
            val mIvDelete = itemView.findViewById<ImageView>(R.id.mIvDelete)
            // Every item shows the delete icon in edit mode, and INVISIBLE keeps its space so the
            // cell size does not change.
            mIvDelete.visibility = if (editable) View.VISIBLE else View.INVISIBLE
            mIvDelete.setOnClickListener { fragment.removeCommonlyApplication(item) }
            itemView.setOnClickListener {
                if (editable) {
                    return@setOnClickListener
                }
                // A null URL and a class that fails to load or start both end in the same toast,
                // while values starting with "http" open the web activity titled with the app name
                // or empty text.
                val className = item.functionAppUrl
                if (className == null) {
                    ToastHelper.showToast(context, "即将上线,敬请期待")
                    return@setOnClickListener
                }
                if (className.startsWith(prefix = "http", ignoreCase = true)) {
                    X5WebActivity.ShareLauncher.start(mActivity!!, item.functionAppName ?: "", className)
                    return@setOnClickListener
                }
                if (className.contains(ProductActivity::class.java.name) ||
                        className.contains(CustomerActivity::class.java.name)) {
                    fragment.setTargetClassName(className)
                    return@setOnClickListener
                }
                try {
                    val targetClass = Class.forName(className)
                    context.startActivity(Intent(context, targetClass))
                } catch (e: Exception) {
                    ToastHelper.showToast(context, "即将上线,敬请期待")
                }
            }
        }
    }

}
