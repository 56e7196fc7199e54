/*
 * Runs a customer search screen with a text field, a list of results and a row of recent-keyword
 * labels. Recent keywords are kept newest first and stored in preferences as a JSON array string.
 * initData reads them back and attaches mAdapter to mLvDisplay. The text watcher and the IME
 * search action then switch which of the content, no-data and record layouts is visible. Each
 * search prepends the keyword, saves it and redraws the labels, and onDestroy saves the list once
 * more.
 */
package com.pelbetro.iworks.mvvm.view.activity.crm

import com.alnonor.frame.extend.DimensionUtils.inflate2
import android.annotation.SuppressLint
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.alnonor.frame.extend.getTextContent
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.isEmpty
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.crm.SearchCustomerAdapter
import com.pelbetro.iworks.storage.Constants
import com.pelbetro.iworks.ui.showToast
import com.pelbetro.iworks.share.ShareHelper
import kotlinx.android.synthetic.main.activity_crm_search_customer.*
import org.json.JSONArray

/**
 * 页面名称：搜索客户页面
 * 页面功能：展示搜索客户页面，提供搜索客户操作
 * 涉及接口：无
 */
class SearchCustomerActivity : BaseActivity() {

    /**
     * Starts with a single empty-string item; it is attached to mLvDisplay in initData and
     * refreshed from the text watcher and the search action.
     */
    private val mAdapter: SearchCustomerAdapter by lazy {
        SearchCustomerAdapter(mContext, mutableListOf(""))
    }

    /**
     * Newest first: each search inserts at index 0, repeats are not removed, and the list is not
     * trimmed in memory; only the first five entries are ever shown or stored.
     */
    private var recentKeywords: MutableList<String> = mutableListOf()   // 最近关键字
    private var keyword = ""    // 关键字

    companion object {

        /**
         * 方法功能：跳转搜索客户页面
         * 方法描述：无
         * 注意事项：无
         *
         * @param oActivity : 来源Activity [AppCompatActivity]
         */
        fun start(oActivity: AppCompatActivity) : Unit {
            oActivity.startActivity(Intent(oActivity, SearchCustomerActivity::class.java))
        }

    }

    /**
     * 方法功能：创建记录View
     * 方法描述：无
     * 注意事项：无
     *
     * @param oText : 文本 [String]
     * @return [View]
     */
    private fun createRecordView(oText : String) : View {
        @SuppressLint("InflateParams")
        val lView = inflate2(mContext, R.layout.include_crm_search_customer_record)!!
        // Tapping a label copies its text into the search field and moves the cursor to the end;
        // that setText fires the text watcher, so the screen changes state just as if the user had
        // typed the text.
        lView.findViewById<TextView>(R.id.idTvRecord).run {
            text = oText

            setOnClickListener {
                val lText = (it as TextView).text
                mEtSearch.setText(lText)
                mEtSearch.setSelection(lText.length)
            }
        }

        return lView
    }

    /**
     * 方法功能：显示最近标签
     * 方法描述：无
     * 注意事项：无
     */
    private fun showRecentLabels() {
        // Labels are rebuilt from scratch on every call, so earlier label views never pile up in
        // mLayoutLabel.
        mLayoutLabel.removeAllViews()
        // 按倒叙展示最近5条记录
        @Suppress("CanBeVal")
        var lSize = if (recentKeywords.size <= 5) recentKeywords.size else 5
        // lSize is capped at five: with 7 keywords, indices 0 to 4 are shown, which are the five
        // most recent because new ones go to the front.
        for (i in 0 until lSize) {
            mLayoutLabel.addView(createRecordView(recentKeywords[i]))
        }
    }

    /**
     * 方法功能：保存最近关键字
     * 方法描述：无
     * 注意事项：无
     */
    private fun saveRecentKeywords(){
        // 按倒叙保存最近5条记录
        @Suppress("CanBeVal")
        var lSize = if (recentKeywords.size <= 5) recentKeywords.size else 5
        // With an empty list nothing is written, so any value stored earlier stays unchanged.
        if (lSize > 0) {
            val lArray = JSONArray()
            for (i in 0 until lSize) {
                // Stored under the search-record key as a JSON array string, the same format
                // initData parses back.
                lArray.put(i, recentKeywords[i])
            }
            getPreferenceHelper(mContext)?.putPreference(mContext, Constants.getSearchCustomerRecordKey(), lArray.toString())
        }
    }

    /**
     * 方法功能：初始化View
     * 方法描述：无
     * 注意事项：无
     */
    override fun initView() {
        mEtSearch.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,
                                       count: Int) {
                // The delete icon is shown only while the field holds text, so onDeleteClick is
                // only reachable when there is something to clear.
                mIvDelete.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                keyword = mEtSearch.getTextContent()
                // Empty text shows the full list again, passes an empty keyword to the adapter and
                // shows the adapter's item count in mTvCount.
                if ("" == keyword) {
                    // 显示全部列表
                    mLayoutContent.visibility = View.VISIBLE
                    // 隐藏无数据
                    mLayoutNoData.visibility = View.GONE
                    // 隐藏最近记录
                    mLayoutRecord.visibility = View.GONE
                    mAdapter.setSearchKeyword(keyword)
                    mAdapter.notifyDataSetChanged()
                    mTvCount.text = "${mAdapter.itemCount}"
                } else {
                    // 隐藏全部列表
                    mLayoutContent.visibility = View.GONE
                    // 隐藏无数据
                    mLayoutNoData.visibility = View.GONE
                    // 无最近记录时隐藏，否则显示
                    if (recentKeywords.isEmpty()) {
                        mLayoutRecord.visibility = View.GONE
                    } else {
                        mLayoutRecord.visibility = View.VISIBLE
                    }
                }
            }

        })
        mEtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int,
                                        event: KeyEvent?): Boolean {
                // Only the IME search action is handled; any other action id falls through to the
                // return below.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 搜索客户，并显示搜索结果
                    if (mEtSearch.isEmpty()) {
                        mContext.showToast("")
                    } else {
                        ShareHelper.hideSoftKeyboard(mEtSearch)
                        keyword = mEtSearch.getTextContent()
                        // The keyword is inserted, then saved, then the labels are redrawn, so the
                        // new keyword appears as the first label straight away.
                        recentKeywords.add(0, keyword)
                        saveRecentKeywords()
                        showRecentLabels()

                        if ("" == keyword) {
                            // 显示全部列表
                            mLayoutContent.visibility = View.VISIBLE
                            // 隐藏无数据
                            mLayoutNoData.visibility = View.GONE
                            // 隐藏最近记录
                            mLayoutRecord.visibility = View.GONE

                            mAdapter.setSearchKeyword(keyword)
                            mAdapter.notifyDataSetChanged()
                            mTvCount.text = "${mAdapter.itemCount}"
                        } else {
                            // 隐藏全部列表
                            mLayoutContent.visibility = View.GONE
                            // 显示无数据
                            mLayoutNoData.visibility = View.VISIBLE
                            // 隐藏最近记录
                            mLayoutRecord.visibility = View.GONE
                        }
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after this listener.
                return false
            }

        })


    }

    /**
     * 方法功能：获取Layout Id
     * 方法描述：无
     * 注意事项：无
     *
     * @return [Int]
     */
    override fun getLayoutId() : Int {
        return R.layout.activity_crm_search_customer
    }

    /**
     * 方法功能：初始化数据
     * 方法描述：无
     * 注意事项：无
     */
    override fun initData() {
        // 读取已保存的最近关键字
        val lPreferencesJson = getPreferenceHelper(mContext)?.getPreference<String>(mContext, Constants.getSearchCustomerRecordKey())
        // A null or empty stored value leaves the list empty; optString turns each array element
        // into a string.
        if (!lPreferencesJson.isNullOrEmpty()) {
            val lArray = JSONArray(lPreferencesJson)
            @Suppress("LocalVariableName")
            val aCount = lArray.length()
            for (i in 0 until aCount) {
                recentKeywords.add(lArray.optString(i))
            }
        }
        if (recentKeywords.isEmpty()) {
            mLayoutRecord.visibility = View.GONE
        } else {
            mLayoutRecord.visibility = View.VISIBLE
            showRecentLabels()
        }
        // Focus and the soft keyboard are requested so the user can type at once.
        mEtSearch.requestFocus()
        ShareHelper.showSoftKeyboard(mEtSearch)
        // The result list gets a linear layout manager with nested scrolling disabled before the
        // adapter is attached.
        mLvDisplay.initLinearLayoutManager().setNestedScrollingDisabled().adapter = mAdapter
    }

    /**
     * 方法功能：取消点击
     * 方法描述：无
     * 注意事项：无
     *
     * @param oView : View [View]
     */
    fun onCancelClick(@Suppress("UNUSED_PARAMETER") oView : View) {
        finish()
    }

    /**
     * 方法功能：删除点击
     * 方法描述：无
     * 注意事项：无
     *
     * @param oView : View [View]
     */
    fun onDeleteClick(@Suppress("UNUSED_PARAMETER") oView : View) {
        // Clearing the text fires the watcher's empty branch, which restores the full list and
        // hides the delete icon.
        mEtSearch.setText(null as String?)
    }

    /**
     * 方法功能：销毁View操作
     * 方法描述：无
     * 注意事项：无
     */
    override fun onDestroy() {
        super.onDestroy()
        // Saves again on destroy so the latest five keywords are kept; the stored value is
        // overwritten only when at least one keyword exists.
        saveRecentKeywords()
    }

}
