/*
 * Runs a workspace screen that lists the current company's frequently used applications and all of
 * its applications, lets the user drag-reorder and edit the frequent list, and lets them switch
 * company. initView registers LiveData observers that fill the lists, while initData and
 * onHiddenChanged start the loads using the user held by AppManager. commonlyApps is the working
 * list that both adapters are built on, and userApps holds the last accepted copy, so an edit can
 * be kept or rolled back when the submit result arrives. The adapters and popup call back into the
 * public methods to add or remove entries, switch company or open an application.
 */
package com.pelbetro.iworks.mvvm.view.fragment.home.worktop

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initGridLayoutManager
import com.alnonor.frame.extend.removeDefaultAnimator
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.user.ApplicationBean
import com.pelbetro.iworks.bean.user.UserInfoBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.HomeActivity
import com.pelbetro.iworks.mvvm.view.activity.worktop.RecommendApplicationActivity
import com.pelbetro.iworks.mvvm.view.adapter.home.worktop.CompanyApplicationAllAdapter
import com.pelbetro.iworks.mvvm.view.adapter.home.worktop.CompanyApplicationCommonlyAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.view.popup.CompanyPopup
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.fragment_home_worktop_company.*

class CompanyFragment : BaseFragment() {
    companion object {
        fun newInstance(): CompanyFragment = CompanyFragment()
    }

    // Both view models are scoped to this fragment and are only created the first time they are
    // used.
    private val userViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }
    private val v1ViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home_worktop_company
    // Holds only entries with a non-null, non-zero businessId; the company popup is offered only
    // when more than one remains.
    private var companies: List<UserInfoBean> = mutableListOf()
    // True from the first edit tap until a submit or save result arrives; drag reordering and the
    // adapters' edit state follow it.
    private var editable: Boolean = false
    // The frequent list as last loaded or successfully submitted; it is the rollback source when a
    // submit fails.
    private val userApps = mutableListOf<ApplicationBean>()
    // Both adapters are given this same list object, so it is always changed in place with clear
    // and addAll, never reassigned.
    private val commonlyApps = mutableListOf<ApplicationBean>()
    private val allApps = mutableListOf<ApplicationBean>()
    private var companyPopup: CompanyPopup? = null
    // Attached to the frequent grid only while editing and detached by passing null.
    private val itemTouchHelper by lazy {
        ItemTouchHelper(ItemMoveCallback())
    }
    private val commonlyAdapter by lazy {
        CompanyApplicationCommonlyAdapter(mContext, this, commonlyApps)
    }
    private val allAdapter by lazy {
        CompanyApplicationAllAdapter(mContext, this, commonlyApps, allApps)
    }
    // Name of the activity class to open once the appointment removal succeeds.
    private var targetClassName: String? = null

    override fun initView() {
        // The loaded frequent list becomes both the accepted copy and the working copy.
        userViewModel.applicationSearchList.observe(this, Observer {
            if (it != null) {
                userApps.clear()
                userApps.addAll(it)

                commonlyApps.clear()
                commonlyApps.addAll(it)
                commonlyAdapter.notifyDataSetChanged()
                allAdapter.notifyDataSetChanged()

                // The edit button is hidden only when both lists are empty. For example, userApps
                // empty and allApps with 3 entries leaves it visible. Each observer repeats this
                // check because either list may arrive first.
                if (userApps.isEmpty()) {
                    if (allApps.isEmpty()) {
                        mTvEdit.visibility = View.GONE
                    } else {
                        mTvEdit.visibility = View.VISIBLE
                    }
                } else {
                    mTvEdit.visibility = View.VISIBLE
                }
                mSvScroll.visibility = View.VISIBLE
            }
        })
        userViewModel.applicationList.observe(this, Observer {
            if (it != null) {
                allApps.clear()
                allApps.addAll(it)
                allAdapter.notifyDataSetChanged()

                if (userApps.isEmpty()) {
                    if (allApps.isEmpty()) {
                        mTvEdit.visibility = View.GONE
                    } else {
                        mTvEdit.visibility = View.VISIBLE
                    }
                } else {
                    mTvEdit.visibility = View.VISIBLE
                }

                mSvScroll.visibility = View.VISIBLE
            }
        })
        // On true, the edited working list becomes the accepted copy; on false, the working list
        // is restored from userApps. Either way, edit mode ends.
        userViewModel.applicationSubmitResult.observe(this, Observer {
            if (it != null) {
                if (it) {
                    userApps.clear()
                    userApps.addAll(commonlyApps)
                } else {
                    commonlyApps.clear()
                    commonlyApps.addAll(userApps)
                }
                editable = false
                mTvEdit.text = "编辑"
                itemTouchHelper.attachToRecyclerView(null)
                commonlyAdapter.setEditable(editable)
                allAdapter.setEditable(editable)
            }
        })
        userViewModel.userInfoList.observe(this, Observer {
            if (it != null) {
                // For example, businessIds [5, null, 0, 7] keep two companies, so the arrow is
                // shown.
                companies = it.filter { info ->
                    info.businessId != null && info.businessId != 0
                }.toMutableList()
                mIvArrow.visibility = if (companies.size > 1) View.VISIBLE else View.INVISIBLE
            }
        })
        // The loading dialog is dismissed for any result. On a non-null result the lists are
        // cleared, edit mode ends and the scroll view stays hidden until the reload observers show
        // it again.
        userViewModel.saveResult.observe(this, Observer {
            loadingDialog.dismiss()
            if (it != null) {
                // 更新公司
                companyPopup?.dismiss()
                // 更新申请
                mSvScroll.visibility = View.GONE
                userApps.clear()
                commonlyApps.clear()
                commonlyAdapter.setEditable(false)
                allApps.clear()
                allAdapter.setEditable(false)
                editable = false
                mTvEdit.text = "编辑"
                itemTouchHelper.attachToRecyclerView(null)

                // 刷新
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    mTvCompany.text = userInfo.businessName
                    mTvCompany.requestLayout()
                    mTvCompany.invalidate()
                    userViewModel.loadApplicationSearch(mContext, userInfo.id, userInfo.businessId)
                    userViewModel.loadApplicationList(mContext, userInfo.id, userInfo.businessId)
                }
                (mActivity as HomeActivity).resetContent()
            }
        })
        // The stored class name is resolved by reflection. A null or unknown name, or a failed
        // start, throws and is caught, so a toast is shown instead.
        v1ViewModel.getRemoveAppointmentSuccess().observe(this, Observer {
            if (it != null) {
                try {
                    val intent = Intent(mContext, Class.forName(targetClassName))
                    mContext.startActivity(intent)
                } catch (e: Exception) {
                    ToastHelper.showToast(mContext, "即将上线,敬请期待")
                }
            }
        })
        // A new popup is built on each tap, and only when there is more than one company to choose
        // from.
        mLayoutCompany.setOnClickListener {
            if (companies.size > 1) {
                companyPopup = CompanyPopup(mActivity, this, companies, mVShadow)
                companyPopup?.showAsDropDown(mLayoutCompany)
            }
        }
        mLayoutAdd.setOnClickListener {
            RecommendApplicationActivity.start(mActivity)
        }
        // While editing, a tap submits the working list, and edit mode is left only when
        // applicationSubmitResult arrives. Otherwise the tap enters edit mode and enables
        // dragging.
        mTvEdit.setOnClickListener {
            if (editable) {
                AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                    userViewModel.submitApplications(mContext, userInfo.id, userInfo.businessId, commonlyApps)
                }
            } else {
                mTvEdit.text = "完成"
                itemTouchHelper.attachToRecyclerView(mLvCommon)
                editable = true
                commonlyAdapter.setEditable(editable)
                allAdapter.setEditable(editable)
            }
        }
    }

    override fun initData() {
        // Four-column grid where each item gets 13dp of space above it.
        mLvCommon.initGridLayoutManager(4, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val space = dp2px(mContext, 13f)
                return Rect(0, space, 0, 0)
            }
        })).removeDefaultAnimator().setNestedScrollingDisabled().adapter = commonlyAdapter

        mLvAll.initGridLayoutManager(4, null, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect {
                val space = dp2px(mContext, 13f)
                return Rect(0, space, 0, 0)
            }
        })).removeDefaultAnimator().setNestedScrollingDisabled().adapter = allAdapter

        // Without stored user info, no application lists are loaded, but the user info request
        // still runs.
        AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
            mTvCompany.text = userInfo.businessName
            userViewModel.loadApplicationSearch(mContext, userInfo.id, userInfo.businessId)
            userViewModel.loadApplicationList(mContext, userInfo.id, userInfo.businessId)
        }
        userViewModel.loadUserInfo(mContext)
    }

    // Items can be dragged in all four directions. A left swipe flag is returned, but
    // isItemViewSwipeEnabled is false, so a swipe never starts.
    private inner class ItemMoveCallback : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val flagDrag = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return ItemTouchHelper.Callback.makeMovementFlags(flagDrag, ItemTouchHelper.LEFT)
        }

        override fun isItemViewSwipeEnabled(): Boolean = false

        /**
         * Hands the dragged and target positions to the adapter to reorder commonlyApps; returning
         * true tells the helper that the move happened.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            commonlyAdapter.moveItem(viewHolder!!.adapterPosition, target!!.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    }

    // Both adapters are refreshed because the all-applications adapter also reads commonlyApps.
    fun addCommonlyApplication(applicationBean: ApplicationBean) {
        commonlyApps.add(applicationBean)
        commonlyAdapter.notifyDataSetChanged()
        allAdapter.notifyDataSetChanged()
    }

    // Removes the first entry that equals the argument, and does nothing if there is none.
    fun removeCommonlyApplication(applicationBean: ApplicationBean) {
        commonlyApps.remove(applicationBean)
        commonlyAdapter.notifyDataSetChanged()
        allAdapter.notifyDataSetChanged()
    }

    // The outcome arrives in the saveResult observer, which dismisses the dialog shown here.
    fun switchCompany(businessId: Int?) {
        loadingDialog.show()
        userViewModel.updateUserInfo(mContext, businessId)
    }

    // Only stores the name and starts the removal; navigation happens in the removal observer.
    // Without stored user info, nothing happens.
    fun setTargetClassName(className: String?) {
        targetClassName = className
        AppManager.getInstance().userInfoLiveData.value?.let {
            v1ViewModel.removeAppointment(mContext, it.businessId, it.id)
        }
    }

    // Clears both view models once the fragment itself is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        userViewModel.clear()
        v1ViewModel.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Each time the fragment is shown again, both lists and the company list are reloaded.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            AppManager.getInstance().userInfoLiveData.value?.let { userInfo ->
                userViewModel.loadApplicationSearch(mContext, userInfo.id, userInfo.businessId)
                userViewModel.loadApplicationList(mContext, userInfo.id, userInfo.businessId)
            }
            userViewModel.loadUserInfo(mContext)
        }

    }
}
