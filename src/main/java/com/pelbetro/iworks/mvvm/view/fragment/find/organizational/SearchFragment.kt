/*
 * Searches the people in an organization tree held by OrganizationalActivity, either locally as
 * the user types or through UserViewModel when the search key is pressed. In initData a background
 * task flattens the activity's current tree into users and then sets loading to true. Only after
 * that do text changes start a SearchTask, which filters users by name on a worker thread. Each
 * keystroke cancels the previous SearchTask before starting a new one. Both paths show results
 * through a fresh OrganizationalSearchAdapter carrying the current keyword, or show the no-data
 * layout when nothing matches.
 */
package com.pelbetro.iworks.mvvm.view.fragment.find.organizational

import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.isEmpty
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.find.organizational.OrganizationalActivity
import com.pelbetro.iworks.mvvm.view.adapter.find.organizational.OrganizationalSearchAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.d.ToastHelper
import kotlinx.android.synthetic.main.fragment_find_organizational_search.*

class SearchFragment : BaseFragment() {

    // Filled by GetTaskAsyncTask on a worker thread and read by SearchTask; local search waits for
    // loading so it never reads a half-built list.
    private var users = mutableListOf<OrganizationalBean>()
    // Set before each search starts so the adapter receives the same text the results were
    // filtered by.
    private var keyword = ""
    private var searchTask: SearchTask? = null
    // True only once flattening has finished; it gates local search and the search-key shortcut.
    private var loading = false

    // An AsyncTask instance can be executed only once, so this lazy task supports a single
    // initData call per fragment.
    private val mGetTask by lazy { GetTaskAsyncTask() }

    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory())
                .get(UserViewModel::class.java)
    }

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_find_organizational_search

    override fun initView() {
        // Result path for the remote query started from the search key.
        mViewModel.organizationDetailList.observe(this, object : Observer<MutableList<OrganizationalBean>> {
            override fun onChanged(organizationalBeans: MutableList<OrganizationalBean>?) {
                if (organizationalBeans.isNullOrEmpty())
                    mLayoutNoData.visibility = View.VISIBLE
                else {
                    mLvDisplay.visibility = View.VISIBLE
                    val adapter = OrganizationalSearchAdapter(mContext, organizationalBeans)
                    adapter.setSearch(keyword)
                    mLvDisplay.adapter = adapter
                }
            }
        })

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Every edit hides both result views, so stale results are not shown while a new
                // search runs or after the field is cleared.
                mLvDisplay.visibility = View.GONE
                mLayoutNoData.visibility = View.GONE

                // Search runs only after flattening and only for non-empty text; clearing the
                // field leaves both views hidden.
                if (loading && !s.isNullOrEmpty()) {
                    keyword = mEtSearch.getTextContent()
                    // Cancelling the older task keeps its onPostExecute from running, so late
                    // results cannot overwrite newer ones.
                    searchTask?.cancel(true)
                    searchTask = SearchTask()
                    searchTask?.execute(keyword)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        mEtSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // When the local list is ready and non-empty, typing has already produced results,
                // so the key only hides the keyboard.
                if (!users.isNullOrEmpty() && loading) {
                    ShareHelper.hideSoftKeyboard(mEtSearch)
                } else
                    if (mEtSearch.isEmpty())
                        ToastHelper.showToast(mContext, "")
                    else {
                        ShareHelper.hideSoftKeyboard(mEtSearch)
                        keyword = mEtSearch.getTextContent()

                        // Without stored user info the remote query is skipped without any
                        // message.
                        val userInfoBean = AppManager.getInstance().userInfoLiveData.value
                        if (userInfoBean != null)
                            mViewModel.loadOrganizationDetails(mContext, userInfoBean.businessId,
                                    (mActivity as OrganizationalActivity).getCurrentCount(),
                                    keyword)
                    }
            }

            // Returning false leaves the editor's default action handling in place.
            false
        }

        mIvDelete.setOnClickListener {
            // This fires onTextChanged with empty text, which also hides the delete icon.
            mEtSearch.setText(null)
            mLvDisplay.visibility = View.GONE
            mLayoutNoData.visibility = View.GONE
        }

        mTvCancel.setOnClickListener { (mActivity as OrganizationalActivity).hideSearch() }
    }

    override fun initData() {
        mEtSearch.requestFocus()
        ShareHelper.showSoftKeyboard(mEtSearch)
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled()
        // Starts flattening the tree; local search stays off until it completes.
        mGetTask.execute()
    }

    fun resetSearch() {
        mEtSearch.setText(null)
        mEtSearch.clearFocus()
        ShareHelper.hideSoftKeyboard(mEtSearch)
        mLvDisplay.visibility = View.GONE
        mLayoutNoData.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels both tasks so their main-thread callbacks do not touch views after destruction.
        mViewModel.clear()
        mGetTask.cancel(true)
        searchTask?.cancel(true)
    }

    private inner class GetTaskAsyncTask : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before the walk, blocking searches during it.
            loading = false
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            // The activity's beans are read from the worker thread.
            addUsers((mActivity as OrganizationalActivity).getCurrentBeans())
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            loading = true
        }

        // Collects all entries with user type 1 from the tree, walking the child lists recursively
        private fun addUsers(list: List<OrganizationalBean>) {
            for (bean in list) {
                if (bean.userType == 1) users.add(bean)
                bean.childList?.let {
                    if (it.isNotEmpty()) addUsers(it)
                }
            }
        }
    }

    private inner class SearchTask : AsyncTask<String, Void, List<OrganizationalBean>>() {

        override fun doInBackground(vararg p0: String?): List<OrganizationalBean> {
            val list = mutableListOf<OrganizationalBean>()

            for (bean in users)
                // The match is a case-sensitive substring test: "Li" matches "Li Wei" but not
                // "li". A null keyword acts as "", which matches every user with a name. A null
                // userName never matches.
                if (bean.userName?.contains(p0[0] ?: "") == true)
                    list.add(bean)

            // Returns a copy so the adapter gets its own list.
            return list.toList()
        }

        override fun onPostExecute(result: List<OrganizationalBean>?) {
            super.onPostExecute(result)

            // An empty match list shows the no-data layout, and the list stays hidden.
            if (result.isNullOrEmpty())
                mLayoutNoData.visibility = View.VISIBLE
            else {
                mLvDisplay.visibility = View.VISIBLE
                val adapter = OrganizationalSearchAdapter(mContext, result)
                adapter.setSearch(keyword)
                mLvDisplay.adapter = adapter
            }
        }
    }

}
