/*
 * Shows a paged list of classes for one type passed in the fragment arguments, with an optional
 * row of child types that narrows the query. Every load goes through the view model's loadClasses
 * with the current user's ids, the type (default 1), the resolved type id and a page number.
 * Results come back through classesList: page 1 replaces the list and later pages are appended.
 * initData starts the first load, pull-to-refresh reloads page 1, and reaching the scroll bottom
 * asks for the next page unless the last page has arrived.
 */
package com.pelbetro.iworks.mvvm.view.fragment.online_classroom

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.ClassesBean
import com.pelbetro.iworks.bean.online_classroom.TypeBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.adapter.online_classroom.ClassesAdapter
import com.pelbetro.iworks.mvvm.view.adapter.online_classroom.ClassesTypeAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.OnlineClassroomViewModel
import com.pelbetro.iworks.widget.NestedScrollView
import kotlinx.android.synthetic.main.fragment_online_classroom_classes.*

class ClassesFragment : BaseFragment() {

    // Scoped to this fragment, so refresh, paging and the observer all see the same classesList;
    // NewInstanceFactory needs a no-argument constructor.
    private val mViewModel : OnlineClassroomViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OnlineClassroomViewModel::class.java)
    }

    // Bundle.getInt returns 0 for a missing key, so this is null only when arguments is null,
    // which is the only case the mType?:1 fallbacks cover.
    private val mType : Int? by lazy {
        val arguments = arguments
        arguments?.getInt("type")
    }

    private val mTypeBean : TypeBean by lazy {
        val arguments = arguments
        // Throws on the cast when arguments or the key is missing, so the fragment must be built
        // with newInstance.
        arguments?.getSerializable("typeBean") as TypeBean
    }

    private val mTypeAdapter : ClassesTypeAdapter by lazy {
        ClassesTypeAdapter(mContext, this, mTypeBean.child)
    }

    private var classes : MutableList<ClassesBean> = ArrayList()

    private val mAdapter : ClassesAdapter by lazy {
        ClassesAdapter(mContext, classes)
    }

    // Reloads page 1 with the current type selection; the spinner is switched on before the user
    // check, so it shows even when no user info is present.
    fun refreshData() {
        mLayoutRefresh.isRefreshing = true
        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
        userInfoBean?.let {
            mViewModel.loadClasses(mContext, mLayoutRefresh, it.businessId, it.id, it.depId, mType?:1, resolveSelectedTypeId(),1)
        }
    }

    // Falls back to the parent type's id when no child type is selected
    private fun resolveSelectedTypeId(): Int? {
        // Example: a selected child with id 5 queries type 5; no selection, or a child whose id is
        // 0, queries the parent's id.
        val selectedId = mTypeAdapter.getSelectedType()?.id
        return if (selectedId == null || selectedId == 0) {
            mTypeBean.id
        } else {
            selectedId
        }
    }

    override fun getLayoutId() = R.layout.fragment_online_classroom_classes

    override fun initView() {
        // Clears earlier observers first so a repeated initView does not deliver each result
        // twice.
        mViewModel.classesList.removeObservers(this)
        mViewModel.classesList.observe(this, Observer {
            it?.let { listBean ->
                if (listBean.pageNum == 1) {
                    classes.clear()
                    classes.addAll(listBean.list)
                    mAdapter.notifyDataSetChanged()
                    // The list was replaced, so the scroll view returns to the top rather than
                    // staying at the old position.
                    mSvScroll.scrollTo(0, 0)
                    if (classes.isEmpty()) {
                        mLvDisplay.visibility = View.GONE
                        mLayoutNoData.visibility = View.VISIBLE
                    } else {
                        mLvDisplay.visibility = View.VISIBLE
                        mLayoutNoData.visibility = View.GONE
                    }
                } else {
                    // Size is taken before addAll so the inserted range starts at the old end: 10
                    // items plus a page of 10 inserts positions 10 to 19.
                    val size = classes.size
                    classes.addAll(listBean.list)
                    mAdapter.notifyItemRangeInserted(size, listBean.list.size)
                    mAdapter.notifyItemRangeChanged(size, listBean.list.size)
                }
            }
        })
        mLayoutRefresh.setOnRefreshListener {
            AppManager.getInstance().userInfoLiveData.value?.let {
                mViewModel.loadClasses(mContext, mLayoutRefresh, it.businessId, it.id, it.depId, mType?:1, resolveSelectedTypeId(),1)
            }
        }
        mSvScroll.setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {
            override fun onScrolledToBottom() {
                // The next page is counted from the last delivered result; a null pageNum counts
                // as 1, so page 2 is requested.
                val value = mViewModel.classesList.value
                if (value != null) {
                    if (!value.isLastPage) {
                        AppManager.getInstance().userInfoLiveData.value?.let {
                            mViewModel.loadClasses(mContext, mLayoutRefresh, it.businessId, it.id, it.depId, mType?:1, resolveSelectedTypeId(),(value.pageNum?:1)+1)
                        }
                    }
                }
            }
        })
    }

    override fun initData() {
        // The type row is hidden when there are no child types, though its adapter is still
        // attached below.
        if (mTypeBean.child.isNullOrEmpty()) {
            mLayoutType.visibility = View.GONE
        } else {
            mLayoutType.visibility = View.VISIBLE
        }
        mLvTypeDisplay.initLinearLayoutManager(0, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    // Each type item gets an 8dp left offset.
                    return Rect(DimensionUtils.dp2px(mContext, 8F), 0, 0, 0)
                }
            })).adapter = mTypeAdapter
        // With no item animator, the inserts and changes from paging are not animated.
        mLvDisplay.itemAnimator = null
        mLvDisplay.initLinearLayoutManager(0, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
                override fun getRect(position: Int): Rect {
                    // Every item gets a 12dp bottom gap, and only the first item also gets a 12dp
                    // top gap.
                    return Rect(0, if (position == 0) DimensionUtils.dp2px(mContext,12F) else 0, 0, DimensionUtils.dp2px(mContext,12F))
                }})).initLinearLayoutManager(1, null).adapter = mAdapter
        mLayoutRefresh.isRefreshing = true
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadClasses(mContext, mLayoutRefresh, it.businessId, it.id, it.depId, mType?:1, resolveSelectedTypeId(),1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.clear()
    }


    companion object {

        /**
         * Stores the arguments under the keys that mType and mTypeBean read back.
         */
        fun newInstance(type: Int, typeBean: TypeBean) : ClassesFragment {
            val fragment = ClassesFragment()
            val arguments = Bundle()
            arguments.putInt("type", type)
            arguments.putSerializable("typeBean", typeBean)
            fragment.arguments = arguments
            return fragment
        }
    }
}
