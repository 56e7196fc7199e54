/*
 * Shows a list of images as a horizontal pager with a page indicator. start() passes the list and
 * the start index as extras. initData sizes the indicator, attaches the adapter and the
 * PagerSnapHelper, then jumps to the start index. Each time scrolling settles, the listener set in
 * initView asks the snap helper for the centred view and selects its position on the indicator.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.ImageBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.PhotoBrowseAdapter
import kotlinx.android.synthetic.main.activity_photo_browse.*
import java.io.Serializable

class PhotoBrowseActivity: BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_browse
    }

    /**
     * A null position from start() reads back as the default 0.
     */
    private val mPosition: Int by lazy { intent.getIntExtra("position", 0) }
    /**
     * Relies on start() having put a List<ImageBean>; this same list feeds the adapter, and its
     * size sets the indicator count.
     */
    private val mList: MutableList<ImageBean> by lazy { intent.getSerializableExtra("list") as MutableList<ImageBean> }

    private val mAdapter: PhotoBrowseAdapter by lazy { PhotoBrowseAdapter(mContext, mList) }

    private var snapHelper: PagerSnapHelper = PagerSnapHelper()

    override fun initView() {
        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: android.support.v7.widget.RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = mLvDisplay.layoutManager
                    // Both !! need a layout manager and a snapped view; e.g. after swiping from
                    // page 2 to page 3, the indicator selects 3.
                    val position = layoutManager!!.getPosition(snapHelper.findSnapView(layoutManager)!!)
                    mPivIndicator.setSelection(position)
                }
            }
        })
    }

    override fun initData() {
        mPivIndicator.setCount(mList.size)
        mPivIndicator.setSelection(mPosition)
        mLvDisplay.initLinearLayoutManager(0).adapter = mAdapter
        snapHelper.attachToRecyclerView(mLvDisplay)
        // Needs the layout manager set two lines up; the indicator already shows mPosition to
        // match.
        mLvDisplay.layoutManager!!.scrollToPosition(mPosition)
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.black
    }

    fun onBackClick(v: View) {
        finish()
    }

    companion object {

        fun start(activity: AppCompatActivity, position: Int?, list: List<ImageBean>) {
            activity.startActivity(Intent(activity, PhotoBrowseActivity::class.java)
                    .putExtra("position", position)
                    .putExtra("list", list as Serializable))
        }
    }

}
