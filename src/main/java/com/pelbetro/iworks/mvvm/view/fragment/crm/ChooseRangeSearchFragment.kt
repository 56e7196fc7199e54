/*
 * Searches people by name within the range held by ChooseRangeActivity. initData starts a
 * background task that walks the activity's last fragment list and keeps the userType 1 entries in
 * organizations; after it finishes, each non-empty text change runs a case-sensitive userName
 * filter in a fresh SearchAsyncTask. If that local list is empty or still loading, the search key
 * instead asks UserViewModel to load organization details for the keyword, and the observed
 * LiveData shows them. Both paths end by showing either the list, with an adapter given the
 * keyword, or the no-data layout.
 */
package com.pelbetro.iworks.mvvm.view.fragment.crm

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.os.AsyncTask
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.isEmpty
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.find.organizational.OrganizationalBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.crm.ChooseRangeActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.ChooseRangeSearchAdapter
import com.pelbetro.iworks.mvvm.view.fragment.base.BaseFragment
import com.pelbetro.iworks.mvvm.viewmodel.UserViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.ui.showToast
import kotlinx.android.synthetic.main.fragment_crm_choose_range_search.*

class ChooseRangeSearchFragment : BaseFragment() {
    companion object {
        fun newInstance() = ChooseRangeSearchFragment()
    }

    // Stays false until GetTaskAsyncTask has finished filling organizations; until then, typing
    // starts no local search and the search key takes the remote path.
    private var dataLoaded: Boolean = false

    private val mViewModel: UserViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(UserViewModel::class.java)
    }

    private val organizations = mutableListOf<OrganizationalBean>()
    // Created lazily, so each fragment instance holds a single load task, which initData executes.
    private val mGetTask by lazy { GetTaskAsyncTask() }
    // Holds the latest filter task so the next keystroke can cancel it; a cancelled AsyncTask
    // skips onPostExecute, so an older, slower search cannot replace newer results.
    private var searchTask: SearchAsyncTask? = null

    // The text last searched for, read later by whichever result path runs so the adapter gets the
    // same keyword.
    private var keyword = ""

    override fun getLayoutId(): Int = R.layout.fragment_crm_choose_range_search

    override fun initView() {
        // Receives results of the remote load started from the search key; a null or empty list
        // shows the no-data layout instead.
        mViewModel.organizationDetailList.observe(this, Observer<MutableList<OrganizationalBean>> {
            if (it == null || it.isEmpty()) {
                mLayoutNoData.visibility = View.VISIBLE
            } else {
                mLvDisplay.visibility = View.VISIBLE
                val adapter = ChooseRangeSearchAdapter(mContext, it)
                adapter.setSearch(keyword)
                mLvDisplay.adapter = adapter
            }
        })

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                // Every edit, including clearing the field, hides both result views first; they
                // reappear only when a search posts a result.
                mLvDisplay.visibility = View.GONE
                mLayoutNoData.visibility = View.GONE

                if (dataLoaded) {
                    if (!s.isNullOrEmpty()) {
                        keyword = mEtSearch.getTextContent()

                        searchTask?.cancel(true)
                        searchTask = SearchAsyncTask()
                        searchTask?.execute(keyword)
                    }
                }
            }
        })
        mEtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Takes the remote path when nothing was collected locally or collection is
                    // still running; otherwise the local results are already showing, so only the
                    // keyboard is hidden.
                    if (organizations.isEmpty() || !dataLoaded) {
                        if (mEtSearch.isEmpty()) {
                            mContext.showToast("")
                        } else {
                            ShareHelper.hideSoftKeyboard(mEtSearch)
                            keyword = mEtSearch.getTextContent()
                            val userInfoBean = AppManager.getInstance().userInfoLiveData.value
                            // With no user info loaded there is no businessId, so no request is
                            // made and the views stay hidden.
                            userInfoBean?.let {
                                val activity = mActivity as ChooseRangeActivity
                                mViewModel.loadOrganizationDetails(mContext, it.businessId, activity.getLastFragmentType(), keyword)
                            }
                        }
                    } else {
                        ShareHelper.hideSoftKeyboard(mEtSearch)
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling of the
                // editor action still runs.
                return false
            }
        })

        // Setting null text triggers onTextChanged with empty input, which hides the delete icon
        // and starts no search.
        mIvDelete.setOnClickListener { mEtSearch.setText(null as String?); mLvDisplay.visibility = View.GONE; mLayoutNoData.visibility = View.GONE }

        mTvCancel.setOnClickListener {
            val activity = mActivity as ChooseRangeActivity
            activity.hideSearch()
        }
    }

    override fun initData() {
        mEtSearch.requestFocus()
        ShareHelper.showSoftKeyboard(mEtSearch)
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled()

        mGetTask.execute()
    }

    private inner class GetTaskAsyncTask : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Reset here so a search typed while collection runs is not filtered against a partly
            // filled list.
            dataLoaded = false
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val activity = mActivity as ChooseRangeActivity
            activity.getLastFragmentList().collectUsers()
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            dataLoaded = true
        }
    }

    private inner class SearchAsyncTask : AsyncTask<String, Void, List<OrganizationalBean>?>() {
        override fun doInBackground(vararg params: String?): List<OrganizationalBean>? {
            val result = mutableListOf<OrganizationalBean>()
            organizations.forEach {
                // Matching is a case-sensitive substring test, so the keyword "an" matches the
                // name "Jane" but not "Anna"; entries with a null userName never match, and a null
                // keyword falls back to the empty string, which matches every named entry.
                if (it.userName?.contains(params[0] ?: "") == true) {
                    result.add(it)
                }
            }
            return result.toMutableList()
        }

        override fun onPostExecute(result: List<OrganizationalBean>?) {
            super.onPostExecute(result)
            if (result.isNullOrEmpty()) {
                mLayoutNoData.visibility = View.VISIBLE
            } else {
                mLvDisplay.visibility = View.VISIBLE
                val adapter = ChooseRangeSearchAdapter(mContext, result)
                adapter.setSearch(keyword)
                mLvDisplay.adapter = adapter
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down the view model state and cancels both tasks so none delivers a result after
        // the fragment is gone.
        mViewModel.clear()
        mGetTask.cancel(true)
        searchTask?.cancel(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Used to clear the screen between uses; the text reset also fires onTextChanged, which hides
    // the delete icon.
    fun resetSearch() {
        mEtSearch.setText(null as String?)
        mEtSearch.clearFocus()
        ShareHelper.hideSoftKeyboard(mEtSearch)

        mLvDisplay.visibility = View.GONE
        mLayoutNoData.visibility = View.GONE
    }

    // Walks the organization tree and collects every entry with userType 1
    private fun List<OrganizationalBean>.collectUsers() {
        forEach {
            if (it.userType == 1) {
                organizations.add(it)
            }
            // Each entry is checked before its children, so a matching parent appears before its
            // matching descendants in organizations.
            val childList = it.childList
            if (childList != null && childList.isNotEmpty()) {
                childList.collectUsers()
            }

        }
    }
}
