/*
 * Shows a paged list of appointment products, filtered by the type passed to newInstance. initData
 * attaches the adapter to mLvDisplay and requests page 1. initView observes the view model's
 * appointment LiveData: each page 1 result replaces the list, and any other page is appended.
 * Pull-to-refresh and returning from a request-code-0 activity with RESULT_OK reload page 1.
 * Scrolling mSvScroll to the bottom asks for the next page until isLastPage is true.
 */
package com.pelbetro.iworks.mvvm.view.fragment.product

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.product.MyAppointmentProductItemBean
import com.pelbetro.iworks.mvvm.view.adapter.product.ProductMyAppointmentAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.fragment_product_my_appointment.*

class MyAppointmentFragment : BaseFragment() {

    // Created with NewInstanceFactory and scoped to this fragment, so it is separate from any
    // other screen's V1ViewModel.
    private val mViewModel: V1ViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    // getInt returns 0 when the key is missing, so this is null only when arguments is null; every
    // load call maps null to type 0.
    private val mType: Int? by lazy { arguments?.getInt("type") }
    // The adapter holds this same list, so it is changed in place and the adapter is notified
    // after each change, never reassigned.
    private var items: MutableList<MyAppointmentProductItemBean> = mutableListOf()
    private val mAdapter by lazy { ProductMyAppointmentAdapter(mContext, this, items) }


    companion object FACTORY {

        fun newInstance(type: Int): MyAppointmentFragment {
            return MyAppointmentFragment().apply {
                val args = Bundle()
                args.putInt("type", type)
                arguments = args
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_product_my_appointment

    override fun initView() {
        mViewModel.getMyAppointmentProduct().observe(
                this,
                Observer { value ->
                    value?.let {
                        // A null pageNum is not equal to 1, so it goes to the append branch.
                        if (it.pageNum == 1) {
                            items.clear()
                            items.addAll(it.list)
                            mAdapter.notifyDataSetChanged()
                            // A reloaded first page jumps back to the top so it is not shown at an
                            // old scroll offset.
                            mSvScroll.scrollTo(0, 0)
                            if (items.isEmpty()) { // 空状态
                                mLvDisplay.visibility = View.GONE
                                mLayoutNoData.visibility = View.VISIBLE
                            } else {
                                mLvDisplay.visibility = View.VISIBLE
                                mLayoutNoData.visibility = View.GONE
                            }
                        } else {
                            // Example: with 20 rows shown and a page of 10 arriving, rows 20 to 29
                            // are inserted and refreshed.
                            val positionStart = items.size
                            items.addAll(it.list)
                            mAdapter.notifyItemRangeInserted(positionStart, it.list.size)
                            mAdapter.notifyItemRangeChanged(positionStart, it.list.size)
                        }
                    }
                })
        mLayoutRefresh.setOnRefreshListener {
            // 重新加载
            mViewModel.loadAppointments(mContext, mLayoutRefresh, mType
                    ?: 0, 1)
        }
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // Reads the last delivered page to work out the next one. A null pageNum counts as
                // 1, so page 2 is requested.
                val product = mViewModel.getMyAppointmentProduct().value
                product?.let {
                    if (!it.isLastPage) {
                        mViewModel.loadAppointments(mContext, mLayoutRefresh, mType
                                ?: 0, (it.pageNum ?: 1) + 1)
                    }
                }
            }

        })
    }

    override fun initData() {
        // With no item animator, the insert and change notifications redraw rows without
        // animation.
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                    override fun getRect(position: Int): Rect {
                        // Only the first row gets a 12dp top gap, and every row gets a 12dp bottom
                        // gap, so rows end up 12dp apart.
                        return Rect(0, if (position == 0) DimensionUtils.dp2px(mContext, 12f) else 0, 0, DimensionUtils.dp2px(mContext, 12f))
                    }
                })
        )
                .setNestedScrollingDisabled().apply {
                    adapter = this@MyAppointmentFragment.mAdapter
                }
        // Shows the refresh indicator before the first request.
        mLayoutRefresh.isRefreshing = true
        mViewModel.loadAppointments(mContext, mLayoutRefresh, mType ?: 0, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 0 that end with RESULT_OK trigger a reload from page 1.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mLayoutRefresh.isRefreshing = true
            mViewModel.loadAppointments(mContext, mLayoutRefresh, mType ?: 0, 1)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clears the view model when the fragment is destroyed.
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
