/*
 * Shows a paged, pull-to-refresh list of products for the single product type passed in the
 * fragment arguments. initData sets up the list and requests page 1. initView observes the view
 * model's product data: page 1 replaces the shared list and any later page is appended to it.
 * Swipe-to-refresh reloads page 1, and scrolling to the bottom asks for the next page until the
 * last page is reached.
 */
package com.pelbetro.iworks.mvvm.view.fragment.product

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View.GONE
import android.view.View.VISIBLE
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.ProductItemBean
import com.pelbetro.iworks.bean.product.ProductTypeBean
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.fragment_product.*

class ProductFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_product
    }

    companion object {
        /**
         * The type is stored under the key "type", which mType reads back, so the two keys must
         * stay equal.
         */
        fun newInstance(type: ProductTypeBean): ProductFragment {
            val fragment = ProductFragment()
            val bundle = Bundle()
            bundle.putSerializable("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val mViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.NewInstanceFactory()
        ).get(V1ViewModel::class.java)
    }

    private val mType: ProductTypeBean by lazy {
        // The non-null cast throws if the arguments or the "type" entry are missing.
        arguments?.getSerializable("type") as ProductTypeBean
    }

    // The adapter holds this same list, so every change to it is followed by a notify call on
    // mAdapter.
    private val products = mutableListOf<ProductItemBean>()
    private val mAdapter: ProductAdapter by lazy {
        ProductAdapter(
            mContext,
            products
        )
    }

    override fun initView() {
        mViewModel.getProduct().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            // The first page replaces the list, later pages are appended
            when (it.pageNum) {
                // A first page also scrolls back to the top and switches between the list and the
                // no-data layout depending on whether anything came back.
                1 -> {
                    products.clear()
                    products.addAll(it.list)
                    mAdapter.notifyDataSetChanged()
                    mSvScroll.scrollTo(0, 0)

                    if (products.isEmpty()) {
                        mLvDisplay.visibility = GONE
                        mLayoutNoData.visibility = VISIBLE
                    } else {
                        mLvDisplay.visibility = VISIBLE
                        mLayoutNoData.visibility = GONE
                    }
                }
                else -> {
                    // With 20 items already shown and a new page of 20, the new rows are announced
                    // at positions 20 to 39.
                    val last = products.size
                    products.addAll(it.list)
                    mAdapter.notifyItemRangeInserted(last, it.list.size)
                    mAdapter.notifyItemRangeChanged(last, it.list.size)
                }
            }

            // The end-of-list marker appears only when the list is non-empty and the latest page
            // is the last one.
            if (mLayoutNoData.visibility == GONE) {
                mVEmpty.visibility = if (it.isLastPage) VISIBLE else GONE
            }
        })

        mLayoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mViewModel.loadProducts(mContext, mLayoutRefresh, mType.id, 1)
            }
        })
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // The next page number comes from the last page received, and a null pageNum
                // counts as 1, so page 2 is requested. Nothing loads if no page has arrived yet.
                mViewModel.getProduct().value?.apply {
                    if (!isLastPage) {
                        mViewModel.loadProducts(
                            mContext,
                            mLayoutRefresh,
                            mType.id,
                            (pageNum ?: 1) + 1
                        )
                    }
                }
            }
        })
    }

    override fun initData() {
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(
            decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                // Every item gets a 12dp bottom gap, and only the first item also gets a 12dp top
                // gap, so spacing is even from the top down.
                override fun getRect(position: Int) = Rect(
                    0,
                    if (position == 0) dp2px(mContext, 12F) else 0,
                    0,
                    dp2px(mContext, 12F)
                )
            })
        ).setNestedScrollingDisabled().adapter = mAdapter

        // The refresh spinner is shown before the first request, and mLayoutRefresh is passed
        // along with that request.
        mLayoutRefresh.isRefreshing = true
        mViewModel.loadProducts(mContext, mLayoutRefresh, mType.id, 1)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
