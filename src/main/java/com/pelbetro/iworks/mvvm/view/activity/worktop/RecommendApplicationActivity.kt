/*
 * Shows a list of recommended applications. initView subscribes to the view model's
 * recommendApplicationList, and initData sets up the RecyclerView and asks the view model to load.
 * Each non-null result replaces the contents of the shared applications list, which the adapter
 * renders, and the adapter is then told to refresh.
 */
package com.pelbetro.iworks.mvvm.view.activity.worktop

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.worktop.RecommendApplicationBean
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.home.worktop.RecommendApplicationAdapter
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.widget.RecyclerView

class RecommendApplicationActivity : BaseActivity() {

    /**
     * Scoped to this activity's ViewModelStore, so it is built only on first access.
     * NewInstanceFactory needs UserViewModel to have a no-argument constructor.
     */
    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    private val applications = mutableListOf<RecommendApplicationBean>()
    /**
     * The adapter keeps a reference to applications itself. That is why the observer changes the
     * list in place and never replaces it.
     */
    private val mAdapter: RecommendApplicationAdapter by lazy {
        RecommendApplicationAdapter(mContext, applications)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_worktop_recommend_application
    }

    override fun initView() {
        // A null emission is ignored, so the rows already shown stay on screen.
        mViewModel.recommendApplicationList.observe(this, Observer { recommendApplications ->
            if (recommendApplications != null) {
                // Clearing before addAll makes each load replace the rows instead of adding to
                // them. An empty result leaves the list empty.
                applications.clear()
                applications.addAll(recommendApplications)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initData() {
        // orientation is left at its default
        findViewById<RecyclerView>(R.id.mLvDisplay).initLinearLayoutManager(decoration = DividerItemDecoration(
                object : DividerItemDecoration.DividerRectProvider {

                    // The position is ignored, so every row gets the same 16dp gap below it and
                    // nothing on its other sides.
                    override fun getRect(position: Int): Rect {
                        return Rect(0, 0, 0, dp2px(mContext, 16f).toInt())
                    }

                })).setNestedScrollingDisabled().setAdapter(mAdapter)
        // The load is started only after the adapter is attached, so the first result has a view
        // to render into.
        mViewModel.loadRecommendApplications(mContext)
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_light_gray
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }

    companion object Launcher {

        /**
         * Opens the list screen without any extras.
         */
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, RecommendApplicationActivity::class.java))
        }

    }

}
