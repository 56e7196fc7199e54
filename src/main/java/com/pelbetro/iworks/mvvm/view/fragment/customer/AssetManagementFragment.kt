/*
 * Shows a paged list of asset-management records for one customer id and product type, filtered by
 * keyword and date range. The first load, pull-to-refresh and both public load methods request
 * page 1 through V1ViewModel.loadCustomerRecords and pass it the refresh layout. Results come back
 * through the observed getCustomerAssetManagement() LiveData. A page-1 result replaces the list
 * and scrolls to the top, and any other result is appended. Reaching the bottom of the scroll view
 * asks for the next page. The keyword and date filters are kept in fields, so every request
 * carries all three.
 */
package com.pelbetro.iworks.mvvm.view.fragment.customer

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.os.Bundle
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementBean
import com.pelbetro.iworks.bean.customer.CustomerAssetManagementItemBean
import com.pelbetro.iworks.bean.product.ProductTypeBean
import com.pelbetro.iworks.mvvm.view.adapter.customer.AssetManagementAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import com.pelbetro.iworks.widget.RecyclerView
import com.pelbetro.iworks.widget.SwipeRefreshLayout

class AssetManagementFragment : BaseFragment() {

    /**
     * Built on first use with a NewInstanceFactory and scoped to this fragment, so each call to
     * obtainViewModel() returns the same instance.
     */
    private val mViewModel: Lazy<V1ViewModel> = lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    /**
     * Null when the fragment has no arguments, and 0 when the bundle lacks "id".
     */
    private val mId: Lazy<Int?> = lazy {
        arguments?.getInt("id", 0)
    }

    /**
     * Expects arguments set by newInstance, because the cast of a missing bundle or entry to the
     * non-null type throws on first access.
     */
    private val mType: Lazy<ProductTypeBean> = lazy {
        arguments?.getSerializable("type") as ProductTypeBean
    }

    /**
     * The adapter holds mItems itself, so the observer changes that list in place and then only
     * notifies the adapter. mItems is declared below but is ready by the time this lazy block
     * first runs.
     */
    private val mAdapter: Lazy<AssetManagementAdapter> = lazy {
        AssetManagementAdapter(mContext, mItems)
    }

    private val mItems: MutableList<CustomerAssetManagementItemBean> = mutableListOf()

    /**
     * Filter values start as null and persist across calls, so a new keyword search keeps the
     * current date range and the reverse.
     */
    private var mKeyword: String? = null

    private var mBeginDate: String? = null

    private var mEndDate: String? = null

    private fun obtainViewModel(): V1ViewModel {
        return mViewModel.value
    }

    private fun obtainId(): Int? {
        return mId.value
    }

    private fun obtainType(): ProductTypeBean {
        return mType.value
    }

    private fun obtainAdapter(): AssetManagementAdapter {
        return mAdapter.value
    }

    // Public Service Methods
    fun loadByKeyword(keyword: String?) {
        // Needs the fragment's view to exist, since view!! throws before onCreateView or after
        // onDestroyView.
        mKeyword = keyword
        view!!.findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
        obtainViewModel().loadCustomerRecords(mContext, view!!.findViewById(R.id.mLayoutRefresh),
                obtainId(), obtainType().id, 1, mKeyword, mBeginDate, mEndDate)
    }

    fun loadByDateRange(beginDate: String?, endDate: String?) {
        // Either bound may be null, and the stored keyword still applies.
        mBeginDate = beginDate
        mEndDate = endDate
        view!!.findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
        obtainViewModel().loadCustomerRecords(mContext, view!!.findViewById(R.id.mLayoutRefresh),
                obtainId(), obtainType().id, 1, mKeyword, mBeginDate, mEndDate)
    }

    // ——————————————— Basic Method Override ——————————————— //
    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_asset_management
    }

    override fun initView() {
        obtainViewModel().getCustomerAssetManagement().observe(this,
                Observer<CustomerAssetManagementBean> {
                    it?.let {
                        // A null pageNum does not match 1, so that result is appended rather than
                        // replacing the list.
                        when (it.pageNum) {
                            1 -> {
                                mItems.clear()
                                mItems.addAll(it.list)
                                obtainAdapter().notifyDataSetChanged()
                                view!!.findViewById<NestedScrollView>(R.id.mSvScroll).scrollTo(0, 0)
                            }
                            else -> {
                                // Example: with 10 rows shown and a 10-row page arriving, rows 10
                                // to 19 are reported as inserted.
                                val size = mItems.size
                                mItems.addAll(it.list)
                                obtainAdapter().notifyItemRangeInserted(size, it.list.size)
                                obtainAdapter().notifyItemRangeChanged(size, it.list.size)
                            }
                        }
                    }
                })

        view!!.findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).setOnRefreshListener {
            obtainViewModel().loadCustomerRecords(mContext, view!!.findViewById(R.id.mLayoutRefresh),
                    obtainId(), obtainType().id, 1, mKeyword, mBeginDate, mEndDate)
        }

        view!!.findViewById<NestedScrollView>(R.id.mSvScroll)
                .setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
                    override fun onScrolledToBottom() {
                        // The next page number comes from the last asset result. Loading stops
                        // when that value is null or marks the last page, and a missing page
                        // number counts as page 1, so the request asks for page 2.
                        val bean: CustomerAssetManagementBean? = obtainViewModel().getCustomerAssetManagement().value
                        if (bean != null && !bean.isLastPage) {
                            obtainViewModel().loadCustomerRecords(mContext, view!!.findViewById(R.id.mLayoutRefresh),
                                    obtainId(), obtainType().id, (bean.pageNum ?: 1) + 1, mKeyword, mBeginDate, mEndDate)
                        }
                    }
                })
    }

    override fun initData() {
        // Turns off item animations for this list.
        view!!.findViewById<RecyclerView>(R.id.mLvDisplay).itemAnimator = null
        view!!.findViewById<RecyclerView>(R.id.mLvDisplay)
                .let { it.initLinearLayoutManager(decoration = DividerItemDecoration(object: DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect {
                        // Gives the first row a 12dp top inset and every row a 12dp bottom inset,
                        // so rows are spaced 12dp apart with 12dp above the first.
                        return Rect(0, if (position == 0) dp2px(mContext, 12F) else 0,
                                0, dp2px(mContext, 12F))
                    }
                })).setNestedScrollingDisabled() }
                .adapter = obtainAdapter()

        // The first request asks for page 1 with whatever filters are set, which is null for all
        // three unless a load method ran earlier.
        view!!.findViewById<SwipeRefreshLayout>(R.id.mLayoutRefresh).isRefreshing = true
        obtainViewModel().loadCustomerRecords(mContext, view!!.findViewById(R.id.mLayoutRefresh),
                obtainId(), obtainType().id, 1, mKeyword, mBeginDate, mEndDate)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model only when the fragment itself is destroyed, not when just its view
        // is torn down.
        obtainViewModel().clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * 创建实例
         */
        fun newInstance(id: Int, type: ProductTypeBean) =
                AssetManagementFragment().apply {
                    // These keys must match the ones the lazy mId and mType fields read.
                    arguments = Bundle().apply {
                        putInt("id", id)
                        putSerializable("type", type)
                    }
                }
    }

}
