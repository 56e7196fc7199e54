/*
 * Shows the attendance ranking in a pull-to-refresh list. initView sets up the RecyclerView with
 * mAdapter and a per-row divider and starts the first load. initData observes the ranking LiveData
 * from AttendanceViewModel and rebuilds rankList on each emission. refreshRank runs on first view,
 * on pull-to-refresh and whenever the fragment is shown again after being hidden. It passes the
 * refresh layout and the current user's ids to the view model.
 */
package com.pelbetro.iworks.mvvm.view.fragment.attendance.home

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.attendance.RankBean
import com.pelbetro.iworks.bean.attendance.RankInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.attendance.rank.RankingAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.AttendanceViewModel
import kotlinx.android.synthetic.main.fragment_attendance_home_ranking.*

class RankingFragment : BaseFragment() {

    companion object {
        fun newInstance() = RankingFragment()
    }

    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(AttendanceViewModel::class.java)
    }
    // The same list instance is handed to mAdapter and indexed by the divider provider, so updates
    // clear and refill it rather than reassigning it.
    private var rankList: MutableList<RankInfoBean> = ArrayList()
    private val mAdapter by lazy { RankingAdapter(mContext, rankList) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_attendance_home_ranking
    }

    override fun initData() {
        mViewModel.getRank().observe(this, Observer<RankBean> { value ->
            if (value == null) {
                mLayoutError.visibility = View.VISIBLE
                mLvDisplay.visibility = View.GONE
            } else {
                mLayoutError.visibility = View.GONE
                mLvDisplay.visibility = View.VISIBLE

                rankList.clear()
                // The current user's own entry, when present, goes first and is flagged isInRank.
                // The divider checks that flag to drop the gap under row 0. Other entries follow
                // in the order given.
                val oneSelf = value.oneSelf
                if (oneSelf != null) {
                    oneSelf.isInRank = true
                    rankList.add(oneSelf)
                }
                rankList.addAll(value.others)
                mAdapter.notifyDataSetChanged()
            }
        })
        mLayoutBack.setOnClickListener {
            mActivity.finish()
        }
        mLayoutRefresh.setOnRefreshListener {
            refreshRank()
        }
    }

    override fun initView() {
        mLvDisplay
                .initLinearLayoutManager(decoration =
                        DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                            override fun getRect(position: Int): Rect {
                                // Row 0 gets an 8dp top gap. Its bottom gap is 0 when it is the
                                // flagged own entry and 12dp otherwise. Every later row gets no
                                // top gap and a 12dp bottom gap.
                                return Rect(0,
                                        if (position == 0) DimensionUtils.dp2px(mContext, 8F) else 0,
                                        0,
                                        if (position == 0 && rankList[position].isInRank == true) 0 else DimensionUtils.dp2px(mContext, 12F)
                                )
                            }
                        }))
                .adapter = mAdapter

        refreshRank()
    }

    private fun refreshRank() {
        // The spinner is turned on before the user check. When userInfoLiveData holds no value, no
        // load is requested here.
        mLayoutRefresh.isRefreshing = true
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        userInfoBean?.let {
            mViewModel.loadRankRefreshing(mContext, mLayoutRefresh, it.id, it.businessId)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible again, the ranking is reloaded.
        if (!hidden)
            refreshRank()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is cleared when the fragment itself is destroyed, not when only its view
        // is.
        mViewModel.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
