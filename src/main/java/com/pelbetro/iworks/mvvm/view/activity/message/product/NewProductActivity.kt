/*
 * Shows a chat-like list of product notices, with read notices on top and unread ones below,
 * loaded page by page through NoticeViewModel. initData sets up the list and requests the first
 * page. The newProduct observer either replaces the list (page 1) or puts an older page on top.
 * Scrolling to the top loads the next read page, and scrolling also marks newly visible unread
 * notices through markRangeRead, which sends them to deleteNotices and sets an OK result that
 * carries the type. Product and title clicks call removeAppointment first; its success observer
 * then opens a product detail page or the product list, depending on selectedId.
 */
package com.pelbetro.iworks.mvvm.view.activity.message.product

import com.alnonor.frame.extend.DimensionUtils
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.message.product.NewProductItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.message.SettingActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductActivity
import com.pelbetro.iworks.mvvm.view.activity.product.ProductDetailActivity
import com.pelbetro.iworks.mvvm.view.adapter.message.product.NewProductAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.NoticeViewModel
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import kotlinx.android.synthetic.main.activity_message_product_new_product.*

class NewProductActivity : BaseActivity() {

    companion object {

        /**
         * Started through the host activity for the fragment, so the result goes back to that
         * fragment; the type extra is read back by mType with a default of 0.
         */
        fun start(activity: AppCompatActivity, fragment: BaseFragment, type: Int?, requestCode: Int) {
            activity.startActivityFromFragment(fragment, Intent(
                    activity,
                    NewProductActivity::class.java
            ).putExtra("type", type), requestCode)
        }

    }

    // Scoped to this activity through NewInstanceFactory; both view models are cleared by hand in
    // onDestroy.
    private val mViewModel by lazy {
        ViewModelProvider(
                this,
                ViewModelProvider.NewInstanceFactory()
        ).get<NoticeViewModel>(NoticeViewModel::class.java)
    }
    private val mV1ViewModel by lazy {
        ViewModelProvider(
                this,
                ViewModelProvider.NewInstanceFactory()
        ).get<V1ViewModel>(V1ViewModel::class.java)
    }
    // Is 0 when no type extra was given; it is sent to deleteNotices and SettingActivity and put
    // into the result intent.
    private val mType by lazy {
        intent.getIntExtra("type", 0)
    }

    // Null or 0 makes the removeAppointment success observer open the product list instead of a
    // detail page.
    private var selectedId: Int? = 0

    // Only stores the id and starts removeAppointment; navigation waits for the success observer,
    // and nothing happens without user info.
    fun onProductClick(productId: Int?) {
        selectedId = productId
        AppManager.getInstance().userInfoLiveData.value?.apply {
            mV1ViewModel.removeAppointment(mContext, businessId, id)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_message_product_new_product
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    override fun initView() {
        // Read items come first, then unread ones flagged unread and stored in noticeMap by
        // noticeId; e.g. 5 read plus 2 unread gives lastPosition 5 and unread rows at 5 and 6.
        mViewModel.newProduct.observe(this, Observer { it ->
            it?.apply {
                var lastPosition = 0
                val mutableList = mutableListOf<NewProductItemBean>()
                readList?.also {
                    lastPosition = it!!.list.size
                    mutableList.addAll(0, it!!.list)
                }
                notReadList.forEach {
                    it.isReadBoo = false
                    mutableList.add(it)
                    noticeMap[it.noticeId] = it
                }

                // Page 1 replaces all items; any other page, or a null readList, is added at the
                // top so older notices sit above.
                if (readList?.pageNum != null && readList?.pageNum == 1) {
                    items.clear()
                    items.addAll(mutableList)
                    mAdapter.notifyDataSetChanged()
                    val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                    //获取可视的第一个view
                    mLvDisplay.stopScroll()
                    // Puts the first unread row (lastPosition) the screen height minus 200dp below
                    // the top, and reports the rows seen as fully visible when this runs.
                    if (notReadList.size > 0) {
                        val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                        val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                        mTvScrollDown.visibility =
                                if (lastVisibleItem == mAdapter.itemCount - 1) View.GONE else View.VISIBLE
                        layoutManager.scrollToPositionWithOffset(
                                lastPosition,
                                DimensionUtils.getScreenHeight(this@NewProductActivity) - DimensionUtils.dp2px(this@NewProductActivity, 200f)
                        )

                        markRangeRead(firstVisibleItem, lastVisibleItem)
                    } else {
                        // With nothing unread, jumps to the last row.
                        layoutManager.scrollToPositionWithOffset(mAdapter.itemCount - 1, 0)
                    }
                } else {
                    // Inserts at the top, then rebinds every row because every old position moved
                    // down by mutableList.size.
                    items.addAll(0, mutableList)
                    mAdapter.notifyItemRangeInserted(0, mutableList.size)
                    mAdapter.notifyItemRangeChanged(0, items.size)
                }
            }
        })

        // Navigates only on a true value.
        mV1ViewModel.getRemoveAppointmentSuccess().observe(this, Observer {
            it?.also { it ->
                if (it) {
                    if (selectedId != null && selectedId != 0) {
                        ProductDetailActivity.start(mActivity, selectedId)
                    } else {
                        ProductActivity.start(mActivity)
                    }
                }
            }
        })

        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
                //获取可视的第一个view
                val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // Reaching the top while no load is running fetches the next read page; setting
                // isRefreshing first stops repeat requests, and a null pageNum asks for page 2.
                if (firstVisibleItem == 0 && !mLayoutRefresh.isRefreshing) {
                    mViewModel.newProduct.value?.readList?.also { readList ->
                        if (!readList.isLastPage) {
                            mLayoutRefresh.isRefreshing = true
                            AppManager.getInstance().userInfoLiveData.value?.apply {
                                mViewModel.loadNewProduct(
                                        mContext,
                                        mLayoutRefresh,
                                        id,
                                        (readList.pageNum ?: 1) + 1
                                )
                            }
                        }
                    }
                }

                // Shows the jump-down button when the last fully visible row is third from the
                // end; e.g. with 10 items it shows at 7 and hides at 9.
                if (lastVisibleItem == layoutManager.itemCount - 3 && layoutManager.itemCount > 3) {
                    mTvScrollDown.visibility = View.VISIBLE
                }

                if (lastVisibleItem == layoutManager.itemCount - 1) {
                    mTvScrollDown.visibility = View.GONE
                }

                // Runs on every scroll event; noticeMap flags stop a notice from being reported
                // twice.
                markRangeRead(firstVisibleItem, lastVisibleItem)
            }
        })
    }

    private val items = mutableListOf<NewProductItemBean>()
    private val mAdapter by lazy {
        NewProductAdapter(mContext, items)
    }
    // Holds only unread notices from loaded pages; markRangeRead reports an id only if it is here
    // and not yet flagged read.
    private val noticeMap = mutableMapOf<Int?, NewProductItemBean>()

    // Collects newly read ids in the inclusive range; a position of -1, meaning no fully visible
    // row, returns before deleteNotices is called, but an empty list from visible rows is still
    // sent.
    private fun markRangeRead(firstVisibleItem: Int, lastVisibleItem: Int) {
        val list = mutableListOf<Int>()
        for (i in firstVisibleItem..lastVisibleItem) {
            // no visible item: nothing is reported
            if (i < 0) {
                return
            }
            val visibleNoticeId = mAdapter.getItem(i)?.noticeId
            visibleNoticeId?.also {
                if (noticeMap.containsKey(visibleNoticeId) && noticeMap[visibleNoticeId]?.isReadBoo != true) {
                    noticeMap[visibleNoticeId]?.isReadBoo = true
                    list.add(visibleNoticeId)
                }
            }
        }

        AppManager.getInstance().userInfoLiveData.value?.apply {
            if (mViewModel.deleteNotices(mContext, id, mType, list)) {
                // Set only when deleteNotices returns true, so the caller learns that this type's
                // notices changed.
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    override fun initData() {
        // Pull-to-refresh is off; the refresh layout serves only as the loading indicator given to
        // loadNewProduct.
        mLayoutRefresh.isEnabled = false

        // Removes item animations, so page inserts and full rebinds show no animation.
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(
                decoration = DividerItemDecoration(
                        object : DividerItemDecoration.DividerRectProvider {
                            // 12dp left and right margins, 12dp top margin only for the first row,
                            // and 24dp below every row.
                            override fun getRect(position: Int): Rect {
                                return Rect(
                                        DimensionUtils.dp2px(this@NewProductActivity, 12f),
                                        if (position == 0) DimensionUtils.dp2px(this@NewProductActivity, 12f) else 0,
                                        DimensionUtils.dp2px(this@NewProductActivity, 12f),
                                        DimensionUtils.dp2px(this@NewProductActivity, 24f)
                                )
                            }
                        }
                )
        ).setNestedScrollingDisabled().setAdapter(mAdapter)

        // First load passes no page number; its result goes through the page-1 branch of the
        // observer.
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.apply {
            mViewModel.loadNewProduct(mContext, mLayoutRefresh, id)
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both view models are cleared by hand here.
        mViewModel.clear()
        mV1ViewModel.clear()
    }

    fun onMoreClick(v: View) {
        SettingActivity.start(mActivity, mType)
    }

    // Jumps to the last row, flags every tracked notice read locally, then calls deleteNotices
    // with an empty list and true.
    fun onScrollDownClick(v: View) {
        mLvDisplay.stopScroll()
        val layoutManager = mLvDisplay.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(layoutManager.itemCount - 1, 0)
        noticeMap.values.forEach {
            it?.isReadBoo = true
        }
        AppManager.getInstance().userInfoLiveData.value?.apply {
            if (mViewModel.deleteNotices(mContext, id, mType, mutableListOf(), true)) {
                setResult(Activity.RESULT_OK, Intent().putExtra("type", mType))
            }
        }
    }

    // Resetting to 0 makes the success observer open ProductActivity instead of a detail page.
    fun onTitleClick(v: View) {
        selectedId = 0
        AppManager.getInstance().userInfoLiveData.value?.apply {
            mV1ViewModel.removeAppointment(mContext, businessId, id)
        }
    }

}
