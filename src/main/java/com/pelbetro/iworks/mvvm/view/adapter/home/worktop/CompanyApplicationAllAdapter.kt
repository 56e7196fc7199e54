/*
 * Binds the full set of applications into a four-column grid for a CompanyFragment and marks which
 * ones can still be added to the selected list. setEditable switches between two modes. In edit
 * mode a tap on a cell does nothing, and the add icon, shown only for apps not yet selected, calls
 * back into the fragment. Otherwise a tap opens the application by URL, through the fragment, or
 * by loading an activity class by name. selectedApps is only read here.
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

class CompanyApplicationAllAdapter(context: Context, private val fragment: CompanyFragment
                                   , private val selectedApps: MutableList<ApplicationBean>?, list: MutableList<ApplicationBean>)
    : BaseAdapter<ApplicationBean>(context, list) {

    private var editable = false

    /**
     * Rebinds every row so the add icons match the new mode; the cell click handler reads the flag
     * at tap time.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = DimensionUtils.inflate3(context, R.layout.griditem_home_worktop_company_application_all, parent, false)
        return ItemViewHolder(itemView!!)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val item = getItem(position)
        item?.let {
            // Screen width minus three 30dp gaps and 24dp, split four ways with integer division;
            // e.g. 1080px at density 3 gives (1080 - 270 - 72) / 4 = 184px.
            val itemWidth = (DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(context, 30f) * 3
                    - DimensionUtils.dp2px(context, 24f)) / 4
            val container = itemView.findViewById<LinearLayout>(R.id.mLayoutContainer)
            (container.layoutParams as LinearLayout.LayoutParams).apply {
                width = itemWidth
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
            val ivIcon = itemView.findViewById<ImageView>(R.id.mIvIcon)
            // The icon URL is kept as a view tag, so a recycled view that already shows this icon
            // is not handed to Glide again.
            if (ivIcon.getTag(R.id.tag_image) == null || ivIcon.getTag(R.id.tag_image) != item.functionAppIconUrl) {
                ivIcon.setTag(R.id.tag_image, item.functionAppIconUrl)
                Glide.with(context).load(CacheKeyUrl(OssManager.getInstance().getPresignedUrl(item.functionAppIconUrl))).into(itemView.findViewById<ImageView>(R.id.mIvIcon))
            }

            itemView.findViewById<TextView>(R.id.mTvName).text = item.functionAppName
            itemView.findViewById<TextView>(R.id.mTvName).paint.isFakeBoldText = true
            val mIvAdd = itemView.findViewById<ImageView>(R.id.mIvAdd)
            // INVISIBLE rather than GONE keeps the icon's space, so cells stay the same size
            // whether or not it shows.
            mIvAdd.visibility = if (editable && !isSelected(item)) View.VISIBLE else View.INVISIBLE
            mIvAdd.setOnClickListener { fragment.addCommonlyApplication(item) }
            itemView.setOnClickListener {
                if (editable) {
                    return@setOnClickListener
                }
                // Checks run in order: null opens nothing, any value starting with "http" in any
                // case goes to the web activity, names that contain the product or customer
                // activity class go to the fragment, and anything else is loaded as a class.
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
                // Any failure, such as an unknown class name or a failed start, ends in the same
                // toast as a missing URL.
                try {
                    val targetClass = Class.forName(className)
                    context.startActivity(Intent(context, targetClass))
                } catch (e: Exception) {
                    ToastHelper.showToast(context, "即将上线,敬请期待")
                }
            }
        }
    }

    /**
     * Matches by id only, so an app with an equal id counts as selected even if other fields
     * differ; a null selectedApps means nothing is selected.
     */
    private fun isSelected(application: ApplicationBean): Boolean {
        return selectedApps?.any { it.id == application.id } == true
    }

}
