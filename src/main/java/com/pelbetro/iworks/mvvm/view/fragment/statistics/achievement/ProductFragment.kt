/*
 * Shows a list of AchievementProductBean items that is handed in when the fragment is created.
 * newInstance stores the list in the arguments bundle under the key "child", and mChilds reads it
 * back lazily. initView then binds a ProductAdapter over that list to the mLvDisplay list, with a
 * linear layout, a per-position top offset and nested scrolling turned off.
 */
package com.pelbetro.iworks.mvvm.view.fragment.statistics.achievement

import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DimensionUtils.dp2px
import android.graphics.Rect
import android.os.Bundle
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.statistics.achievement.AchievementProductBean
import com.pelbetro.iworks.mvvm.view.adapter.statistics.achievement.ProductAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.widget.RecyclerView
import java.io.Serializable

class ProductFragment : BaseFragment() {

    companion object {
        fun newInstance(child: List<AchievementProductBean>): ProductFragment {
            val fragment = ProductFragment()
            val bundle = Bundle()
            // Because of this cast, the caller's list must itself be Serializable, as ArrayList
            // is.
            bundle.putSerializable("child", child as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is first read when initView builds the adapter, so newInstance must already have set
     * the arguments under the same key.
     */
    private val mChilds: MutableList<AchievementProductBean> by lazy { arguments?.getSerializable("child") as MutableList<AchievementProductBean> }

    private val mProductAdapter: ProductAdapter by lazy { ProductAdapter(mContext, this@ProductFragment, mChilds) }

    override fun getLayoutId() = R.layout.fragment_statistics_achievement_product

    override fun initData() {
    }

    override fun initView() {
        // Only the first item gets a 16dp top offset
        requireView().findViewById<RecyclerView>(R.id.mLvDisplay).initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                // Every other position gets an all-zero rect, so those rows sit flush against each
                // other.
                return Rect(0, dp2px(mContext, if (0 == position) 16f else 0f), 0, 0)
            }
        })).setNestedScrollingDisabled().adapter = mProductAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
