/*
 * Binds product achievement rows into a RecyclerView and lets a row with children open a deeper
 * product list. Each bound row shows a label, a formatted amount and a percentage, plus an arrow
 * when the item has children. Tapping such a row builds a new ProductFragment from those children
 * and passes it, with the row label, to whichever team fragment hosts mFragment.
 */
package com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.mvvm.view.adapter.BaseAdapter
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementProductBean
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.ProductFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.MonthFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.QuarterFragment
import com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement.team.YearFragment
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.listitem_statistics_achievement_product.view.*
import java.text.DecimalFormat

class ProductAdapter(context: Context, val mFragment: ProductFragment,
                     list: MutableList<AchievementProductBean>?) : BaseAdapter<AchievementProductBean>(context, list) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = (holder as ItemViewHolder).itemView
        val bean = getItem(position)
        if (null != bean) {
            // The label falls back to productName whenever classId is null or 0, and uses
            // className only for a non-zero classId; for example, classId 5 shows className and
            // classId 0 shows productName.
            val className: String?
            if (null != bean.classId) {
                if (bean.classId == 0) {
                    className = bean.productName
                } else {
                    className = bean.className
                }
            } else {
                className = bean.productName
            }
            itemView.mTvName.text = className
            itemView.mTvMoney.text =
                    ShareHelper.formatMoney(bean.productPerformance ?: 0.0)
            // DecimalFormat with "#.##%" multiplies by 100 and keeps at most two fraction digits,
            // so 0.1234 is shown as "12.34%".
            itemView.mTvRate.text = DecimalFormat("#.##%").format(bean.percentage).toString()
            // INVISIBLE rather than GONE keeps the arrow's space reserved on rows without
            // children.
            itemView.mIvArrow.visibility = if (null != bean.child && bean.child.isNotEmpty()) View.VISIBLE else View.INVISIBLE
            // Setting the listener on every bind replaces the one left on a recycled view by an
            // earlier row.
            itemView.setOnClickListener { v ->
                if (null != bean.child && bean.child.isNotEmpty()) {
                    // Each host type has its own method for adding the child list; if the parent
                    // is none of the three, or is null, the tap does nothing. A null label is
                    // passed as an empty string.
                    when (mFragment.parentFragment) {
                        is MonthFragment -> (mFragment.parentFragment as MonthFragment).addCrumb(
                                className ?: "", ProductFragment.newInstance(bean.child), true)
                        is QuarterFragment -> (mFragment.parentFragment as QuarterFragment).addProductFragment(
                                className ?: "", ProductFragment.newInstance(bean.child), true)
                        is YearFragment -> (mFragment.parentFragment as YearFragment).pushProductFragment(
                                className ?: "", ProductFragment.newInstance(bean.child), true)
                    }
                }
            }
        }
    }

    /**
     * The !! throws if inflate3 returns null instead of a view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(DimensionUtils.inflate3(context,
                R.layout.listitem_statistics_achievement_product, parent, false)!!)
    }

}
