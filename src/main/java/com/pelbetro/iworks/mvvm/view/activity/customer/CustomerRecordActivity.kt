/*
 * Shows a customer's follow-up records as a paged list for the id passed in the "id" extra. The
 * list is driven by V1ViewModel's record LiveData: page 1 replaces the shared `records` list, and
 * any other page is appended to it. Pull-to-refresh reloads page 1, and scrolling to the bottom
 * asks for the page after the last one loaded. Results from activities started with request codes
 * 0, 1 and 2 either reload the list or patch matching records in place, and voice playback in the
 * adapter is stopped before each reload and on pause.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerRecordBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerRecordAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.activity_customer_record.*

/**
 * 描述：跟进日志
 */
class CustomerRecordActivity : BaseActivity() {

    companion object {
        /**
         * The id is read back in mId under the same "id" key, defaulting to 0.
         */
        fun start(activity: AppCompatActivity, id: Int?, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, CustomerRecordActivity::class.java)
                .putExtra("id", id), requestCode)
        }
    }

    private val mViewModel by lazy { ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java) }
    private val mId by lazy { intent.getIntExtra("id", 0) }
    // The adapter holds this same list, so it is changed in place and every change is followed by
    // an adapter notify call.
    private var records = mutableListOf<CustomerRecordBean>()
    // Lazy, so it is first built in initData or in the observer, using the `records` list created
    // above.
    private val mAdapter by lazy { CustomerRecordAdapter(mContext, mId, mLvDisplay, records) }

    override fun getLayoutId(): Int = R.layout.activity_customer_record

    override fun initView() {
        mViewModel.getCustomerRecordList().observe(this, Observer { bean ->
            bean?.run {
                // Page 1 replaces everything and scrolls to the top; any other page, including a
                // null pageNum, is appended. Example: with 10 rows shown and 10 more arriving,
                // rows 10 to 19 are reported as inserted.
                if (pageNum != null && pageNum == 1) {
                    records.clear()
                    records.addAll(list)
                    mAdapter.notifyDataSetChanged()
                    mSvScroll.scrollTo(0, 0)
                } else {
                    val positionStart = records.size
                    records.addAll(list)
                    mAdapter.notifyItemRangeInserted(positionStart, list.size)
                    mAdapter.notifyItemRangeChanged(positionStart, list.size)
                }
            }
        })

        mLayoutRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mAdapter?.stopVoice()
                // Passes the refresh layout to the loader along with page 1.
                mViewModel.loadCustomerPage(mContext, mLayoutRefresh, mId, 1)
            }
        })

        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // Does nothing until a page has loaded; a null pageNum is treated as 1, so the
                // next request is for page 2.
                mViewModel.getCustomerRecordList().value?.run {
                    mViewModel.loadCustomerPage(mContext, mLayoutRefresh, mId, (this.pageNum ?: 1) + 1)
                }
            }
        })
    }

    override fun initData() {
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
        // Shows the spinner before the first load, which receives the same refresh layout.
        mLayoutRefresh.isRefreshing = true
        mAdapter?.stopVoice()
        mViewModel.loadCustomerPage(mContext, mLayoutRefresh, mId, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // Matches the launch in onAddClick; it passes RESULT_OK on to this screen's caller
                // and reloads page 1 only while userInfoLiveData holds a value.
                0 -> {
                    setResult(resultCode)
                    if (AppManager.getInstance().userInfoLiveData.value != null) {
                        mAdapter?.stopVoice()
                        mViewModel.loadCustomerPage(mContext, mLayoutRefresh, mId, 1)
                    }
                }

                1 -> {
                    // Copies the edited fields onto every record with the same id; the adapter is
                    // notified only when a match was found.
                    val update = data?.getSerializableExtra("bean") as CustomerRecordBean
                    var updateIndex = -1
                    records.forEachIndexed { index, item ->
                        if (item.id == update.id) {
                            item.body = update.body
                            item.picList = update.picList
                            item.audioList = update.audioList
                            item.address = update.address
                            item.latitude = update.latitude
                            item.longitude = update.longitude
                            updateIndex = index
                        }
                    }
                    if (updateIndex < 0) {
                        return
                    }
                    mAdapter.notifyItemChanged(updateIndex)
                }

                2 -> {
                    // Only the body is replaced here, taken from the "text" extra for the record
                    // whose id matches "id".
                    val recordId = data?.getIntExtra("id", 0)
                    val body = data?.getStringExtra("text")
                    var updateIndex = -1
                    records.forEachIndexed { index, item ->
                        if (item.id == recordId) {
                            item.body = body
                            updateIndex = index
                        }
                    }
                    if (updateIndex < 0) {
                        return
                    }
                    mAdapter.notifyItemChanged(updateIndex)
                }
            }
        }
    }

    fun onAddClick(v: View) {
        // Request code 0 is handled by the first branch of onActivityResult.
        CustomerCreateRecordActivity.start(mActivity, mId, 0)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback so audio does not continue while the screen is not in the foreground.
        mAdapter?.stopVoice()
    }
}
