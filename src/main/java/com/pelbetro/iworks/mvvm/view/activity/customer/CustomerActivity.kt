/*
 * Shows the customer list screen. It loads tags and customers through V1ViewModel, filters and
 * groups them on AsyncTasks, and lets the user jump by initial letter from a side bar. Each
 * customer-list emission starts SortFilterTask, which replaces and sorts `customers` and then
 * filters it. Each search-text change starts FilterTask, which refilters the existing `customers`
 * without re-sorting. Both tasks build a letter-to-first-index map and copy their results into
 * `filteredCustomers` and `letterPositions` on the main thread with clear and addAll, so the
 * objects handed to CustomerAdapter stay the same. `onPostExecute` then scrolls to the top and
 * chooses between the list and the empty view.
 */
package com.pelbetro.iworks.mvvm.view.activity.customer

import android.animation.Animator
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Rect
import android.os.AsyncTask
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.customer.CustomerBean
import com.pelbetro.iworks.bean.customer.CustomerTagBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerAdapter
import com.pelbetro.iworks.mvvm.view.adapter.customer.CustomerLabelAdapter
import com.pelbetro.iworks.mvvm.viewmodel.V1ViewModel
import com.pelbetro.iworks.share.ShareHelper
import com.pelbetro.iworks.widget.LetterView
import kotlinx.android.synthetic.main.activity_customer.*

class CustomerActivity : BaseActivity() {

	companion object {
		/**
		 * Always sets `isChoose` to true; the result comes back to the caller's `onActivityResult`
		 * under `requestCode`.
		 */
		fun start(activity: AppCompatActivity, requestCode: Int) {
			activity.startActivityForResult(Intent(activity, CustomerActivity::class.java)
					.putExtra("isChoose", true), requestCode)
		}
	}

	// NewInstanceFactory builds V1ViewModel through its no-argument constructor, scoped to this
	// activity.
	private val mViewModel: V1ViewModel by lazy {
		ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(V1ViewModel::class.java)
	}

	// Holds the latest FilterTask so that the next keystroke can cancel it before starting
	// another.
	private var searchTask: FilterTask? = null

	// Holds the full customer list, sorted by initial, as last written by SortFilterTask;
	// FilterTask only reads it.
	private var customers: MutableList<CustomerBean> = mutableListOf()
	private var filteredCustomers: MutableList<CustomerBean> = mutableListOf()
	// Maps each initial to the index of its first customer in `filteredCustomers`, with "#" for a
	// missing initial. For example, filtered initials [A, A, B, null] give {A:0, B:2, #:3}.
	private var letterPositions: MutableMap<String, Int> = mutableMapOf()

	// Is false unless the activity was opened through `start`.
	private val isChoose: Boolean by lazy {
		intent.getBooleanExtra("isChoose", false)
	}
	private var labels: MutableList<CustomerTagBean> = mutableListOf()
	private val mLabelAdapter: CustomerLabelAdapter by lazy { CustomerLabelAdapter(mContext, labels) }
	private val mAdapter: CustomerAdapter by lazy {
		CustomerAdapter(mContext, isChoose, letterPositions, filteredCustomers)
	}

	override fun getLayoutId(): Int = R.layout.activity_customer

	override fun initView() {
		// The tag list is replaced in place, so `mLabelAdapter` keeps pointing at the same
		// `labels` object.
		mViewModel.getCustomerTagList().observe(this, Observer {
			if (it != null) {
				labels.clear()
				labels.addAll(it)
				mLabelAdapter.notifyDataSetChanged()
			}
		})
		mViewModel.getCustomerList().observe(this, Observer {
			// Each non-null emission starts a new, untracked SortFilterTask; searchTask does not
			// hold it.
			if (it != null) SortFilterTask().execute(it)
		})

		// Pull-to-refresh reloads only when user info is present.
		mLayoutRefresh.setOnRefreshListener {
			val userInfo = AppManager.getInstance().userInfoLiveData.value
			userInfo?.let { mViewModel.loadCustomers(mContext, mLayoutRefresh, it.businessId, it.id) }
		}

		mEtSearch.addTextChangedListener(object : TextWatcher {

			override fun afterTextChanged(s: Editable?) {
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			// The delete icon is visible only while the text is non-empty.
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				searchTask?.cancel(true)
				mIvDelete.visibility = if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
				searchTask = FilterTask()
				searchTask?.execute()
			}

		})
		mVLetter.setOnLetterChangeListner(object : LetterView.OnLetterChangeListener {

			// Hides the keyboard and cancels any running fade, so the overlay letter stays opaque
			// while the finger moves.
			override fun onLetterChanged(letter: String) {
				ShareHelper.hideSoftKeyboard(mEtSearch)
				mTvShowLetter.animate().cancel()
				mTvShowLetter.visibility = View.VISIBLE
				mTvShowLetter.alpha = 1f
				mTvShowLetter.text = letter
				runOnUiThread {
					// Letters with no customer in the filtered list leave the scroll position
					// unchanged.
					if (letterPositions.containsKey(letter)) {
						(mLvDisplay.layoutManager as LinearLayoutManager).apply {
							mLvDisplay.stopScroll()
							val position = letterPositions[letter] ?: 0
							// For any position other than 0, a -32dp offset puts the item's top
							// 32dp above the list's top edge. Position 0 is placed flush.
							scrollToPositionWithOffset(position, if (position != 0)
								-dp2px(this@CustomerActivity, 32f) else 0)
						}
					}
				}
			}

			override fun onLetterReleased(letter: String) {
				// Fades the overlay out over 300ms, then hides it in `onAnimationEnd`.
				mTvShowLetter.animate().alpha(0f).setDuration(300).setListener(object : Animator.AnimatorListener {

					override fun onAnimationCancel(animation: Animator) {
					}

					override fun onAnimationEnd(animation: Animator) {
						mTvShowLetter.alpha = 0f
						mTvShowLetter.visibility = View.GONE
					}

					override fun onAnimationRepeat(animation: Animator) {
					}

					override fun onAnimationStart(animation: Animator) {
					}

				})
			}

		})
	}

	override fun initData() {
		mLvLabel.initLinearLayoutManager(LinearLayoutManager.HORIZONTAL, DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
			override fun getRect(position: Int): Rect {
				// Adds an 8dp gap on the left of every label item.
				return Rect(dp2px(this@CustomerActivity, 8f), 0, 0, 0)
			}
		})).adapter = mLabelAdapter
		mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter

		// Customers load only when user info exists; the refresh indicator is switched on first.
		mViewModel.loadCustomerTags(mContext)
		AppManager.getInstance().userInfoLiveData.value?.let {
			mLayoutRefresh.isRefreshing = true
			mViewModel.loadCustomers(mContext, mLayoutRefresh, it.businessId, it.id)
		}
	}

	// Reruns the filter with the current text and selected tags. Unlike `onTextChanged`, it does
	// not cancel the previous searchTask first.
	fun search() {
		searchTask = FilterTask()
		searchTask?.execute()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Request code 0 matches `onAddClick`, so the list reloads after a customer is created
		// successfully.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			AppManager.getInstance().userInfoLiveData.value?.let {
				mLayoutRefresh.isRefreshing = true
				mViewModel.loadCustomers(mContext, mLayoutRefresh, it.businessId, it.id)
			}
		}
	}

	fun onAddClick(v: View) {
		CreateCustomerActivity.start(mActivity, 0)
	}

	fun onBackClick(v: View) {
		finish()
	}

	fun onDeleteClick(v: View) {
		// Clearing the text fires `onTextChanged`, which refilters with an empty keyword. Every
		// customer with a non-null name or phone then matches.
		mEtSearch.text = null
		ShareHelper.hideSoftKeyboard(mEtSearch)
	}

	override fun onDestroy() {
		super.onDestroy()
		mViewModel.clear()
	}

	private inner class SortFilterTask : AsyncTask<List<CustomerBean>, Void?, String?>() {

		override fun doInBackground(vararg param: List<CustomerBean>?): String? = filterAndGroup(*param)

		override fun onPostExecute(result: String?) {
			applyResult(result)
		}

		override fun onPreExecute() {
			super.onPreExecute()
		}

		/**
		 * Runs on a background thread and mutates the activity's customers; filteredCustomers and
		 * letterPositions, which the adapter reads, are replaced on the main thread.
		 */
		private fun filterAndGroup(vararg param: List<CustomerBean>?): String? {
			customers.clear()
			customers.addAll(param[0]!!)
			if (customers.size > 1) {
				// `compareValues` orders null before any string, so customers without an initial
				// sort first but fall under "#" in `letterPositions`.
				customers.sortWith(Comparator { left, right -> compareValues(left.initial, right.initial) })
			}
			// The keyword must appear in the name or the phone, ignoring case; a null field never
			// matches. When tags are selected, a customer must carry every one of them by id. For
			// example, selected tags {1, 3} against customer labels {1, 2} exclude that customer.
			val keyword = mEtSearch.getTextContent()
			val labels = mLabelAdapter.getSelectedTags()
			val filteredCustomers = customers.filter {
				val nameMatched = it.customerName?.contains(keyword, true) ?: false
				val phoneMatched = it.phone?.contains(keyword, true) ?: false
				var contentLabel = true
				if (labels.isNotEmpty()) {
					labels.forEach { label ->
						contentLabel = contentLabel && it.customerLabels.firstOrNull { tag -> tag.id == label.id } != null
					}
				}
				(nameMatched || phoneMatched) && contentLabel
			}
			// `index` counts positions in the filtered list, so each letter records where its
			// first customer sits.
			var index = 0
			val letterPositions: MutableMap<String, Int> = mutableMapOf()
			filteredCustomers.forEach {
				val letter = if (it.initial.isNullOrEmpty()) "#" else it.initial!!
				if (!letterPositions.containsKey(letter)) letterPositions[letter] = index
				index++
			}
			// This update is posted before `doInBackground` returns, so it reaches the main thread
			// queue ahead of `onPostExecute`.
			runOnUiThread {
				this@CustomerActivity.filteredCustomers.clear()
				this@CustomerActivity.letterPositions.clear()
				this@CustomerActivity.filteredCustomers.addAll(filteredCustomers)
				this@CustomerActivity.letterPositions.putAll(letterPositions)
				mAdapter.notifyDataSetChanged()
			}
			// The result is always null; `applyResult` uses it only for the super call.
			return null
		}

		private fun applyResult(result: String?) {
			super.onPostExecute(result)
			// Passes the current keyword to the adapter, redraws, and jumps back to the top.
			mAdapter.setSearchKeyword(mEtSearch.getTextContent())
			mAdapter.notifyDataSetChanged()
			(mLvDisplay.layoutManager as LinearLayoutManager).apply {
				mLvDisplay.stopScroll()
				scrollToPositionWithOffset(0, 0)
			}
			// Only an empty unfiltered list shows the no-customers message here. A filter that
			// matches nothing leaves the list visible but empty.
			if (customers.isEmpty()) {
				mLvDisplay.visibility = View.GONE
				mLayoutNoData.visibility = View.VISIBLE
				mTvNoData.text = "您尚未添加客户"
			} else {
				mLvDisplay.visibility = View.VISIBLE
				mLayoutNoData.visibility = View.GONE
			}
		}

	}

	// Works on whatever `customers` the last SortFilterTask left. It takes the keyword from
	// `mEtSearch` rather than from the execute arguments.
	private inner class FilterTask : AsyncTask<String, Void?, String?>() {

		override fun doInBackground(vararg param: String?): String? = filterCustomers(*param)

		override fun onPostExecute(result: String?) {
			showResult(result)
		}

		private fun filterCustomers(vararg keywords: String?): String? {
			val keyword = mEtSearch.getTextContent()
			val labels = mLabelAdapter.getSelectedTags()
			val filteredCustomers = customers.filter {
				val nameMatched = it.customerName?.contains(keyword, true) ?: false
				val phoneMatched = it.phone?.contains(keyword, true) ?: false
				var contentLabel = true
				if (labels.isNotEmpty()) {
					labels.forEach { label ->
						contentLabel = contentLabel && it.customerLabels.firstOrNull { tag -> tag.id == label.id } != null
					}
				}
				(nameMatched || phoneMatched) && contentLabel
			}
			var index = 0
			val letterPositions: MutableMap<String, Int> = mutableMapOf()
			filteredCustomers.forEach {
				val letter = if (it.initial.isNullOrEmpty()) "#" else it.initial!!
				if (!letterPositions.containsKey(letter)) letterPositions[letter] = index
				index++
			}
			runOnUiThread {
				this@CustomerActivity.filteredCustomers.clear()
				this@CustomerActivity.letterPositions.clear()
				this@CustomerActivity.filteredCustomers.addAll(filteredCustomers)
				this@CustomerActivity.letterPositions.putAll(letterPositions)
				mAdapter.notifyDataSetChanged()
			}
			return null
		}

		private fun showResult(result: String?) {
			super.onPostExecute(result)
			mAdapter.setSearchKeyword(mEtSearch.getTextContent())
			mAdapter.notifyDataSetChanged()
			(mLvDisplay.layoutManager as LinearLayoutManager).apply {
				mLvDisplay.stopScroll()
				scrollToPositionWithOffset(0, 0)
			}
			// Chooses one of three states: no customers at all, no match for the filter, or a
			// non-empty list.
			if (customers.isEmpty()) {
				mLvDisplay.visibility = View.GONE
				mLayoutNoData.visibility = View.VISIBLE
				mTvNoData.text = "您尚未添加客户"
			} else if (filteredCustomers.isEmpty()) {
				mLvDisplay.visibility = View.GONE
				mLayoutNoData.visibility = View.VISIBLE
				mTvNoData.text = "尚未匹配到相关客户"
			} else {
				mLvDisplay.visibility = View.VISIBLE
				mLayoutNoData.visibility = View.GONE
			}
		}

	}

}
