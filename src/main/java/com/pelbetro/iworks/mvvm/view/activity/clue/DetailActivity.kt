/*
 * Shows one clue's details and its paged follow-up records, and lets the user call, text, edit,
 * convert, delete or add records for it. The ClueViewModel LiveData observers registered in
 * initView draw the detail header and fill the shared records list behind the adapter. initData
 * does the first fetch of the detail and page 1 of the records. Scrolling to the bottom asks for
 * the next page, and results from child screens refresh the matching part. Any of those results is
 * passed back to the caller as RESULT_OK.
 */
package com.pelbetro.iworks.mvvm.view.activity.clue

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alnonor.frame.extend.DimensionUtils.dp2px
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.clue.ClueRecordBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.clue.RecordAdapter
import com.pelbetro.iworks.mvvm.view.dialog.clue.ClueDeleteDialog
import com.pelbetro.iworks.mvvm.view.popup.ClueDetailMorePopup
import com.pelbetro.iworks.mvvm.viewmodel.ClueViewModel
import com.pelbetro.iworks.ui.showToast
import com.pelbetro.iworks.widget.AvatarLayout
import com.pelbetro.iworks.widget.NestedScrollView
import com.pelbetro.iworks.widget.RecyclerView

/**
 * 线索详情页
 */
class DetailActivity : BaseActivity() {

    companion object {
        /**
         * Opens the screen for a result, so the caller learns of edits through RESULT_OK. The clue
         * id goes in an extra that clueId reads back with the same key.
         */
        fun start(activity: AppCompatActivity, clueId: Int?, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, DetailActivity::class.java)
                    .putExtra("", clueId), requestCode
            )
        }
    }

    /**
     * NewInstanceFactory creates ClueViewModel through its no-argument constructor, scoped to this
     * activity.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(
            ClueViewModel::class.java
        )
    }

    /**
     * Falls back to 0 when the starting intent carries no clue id.
     */
    private val clueId by lazy {
        intent.getIntExtra("", 0)
    }

    /**
     * Owned by this activity and passed to the adapter, so every change here must be followed by
     * an adapter notify call.
     */
    private val records = mutableListOf<ClueRecordBean>()

    /**
     * Lazy, so the RecyclerView is looked up on first use, which must come after the layout from
     * getLayoutId is in place.
     */
    private val mAdapter by lazy {
        RecordAdapter(mContext, findViewById<RecyclerView>(R.id.mLvDisplay), records)
    }

    override fun getLayoutId(): Int = R.layout.activity_clue_detail

    override fun initView() {
        mViewModel.apply {
            // Redraws the whole header on every detail update, including refetches after an edit
            // returns with request code 0.
            clueDetail.observe(this@DetailActivity, Observer { data ->
                data?.let {
                    // 头像
                    findViewById<AvatarLayout>(R.id.mLayoutAvatar).setAvatar(
                        url = it.handImgUrlLink,
                        name = it.name,
                        textSize = 18f
                    )
                    // 姓名
                    findViewById<TextView>(R.id.mTvName).apply {
                        text = it.name
                        findViewById<TextView>(R.id.mTvName).requestLayout()
                    }
                    // 性别
                    when (it.gender) {
                        // Gender 0 shows ic_man and 1 shows ic_women. Any other value, null
                        // included, clears the icon.
                        0 -> {
                            findViewById<ImageView>(R.id.mIvSex).setImageResource(R.drawable.ic_man)
                        }
                        1 -> {
                            findViewById<ImageView>(R.id.mIvSex).setImageResource(R.drawable.ic_women)
                        }
                        else -> {
                            findViewById<ImageView>(R.id.mIvSex).setImageBitmap(null)
                        }
                    }
                    // 线索来源
                    if (it.clueSource.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.mTvSource).visibility = View.GONE
                        findViewById<TextView>(R.id.mTvSource).text = null
                    } else {
                        findViewById<TextView>(R.id.mTvSource).text = "${it.clueSource}"
                        findViewById<TextView>(R.id.mTvSource).visibility = View.VISIBLE
                    }
                    // 电话
                    if (it.phone.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.mTvPhone).text = ""
                        findViewById<ImageView>(R.id.mIvSms).setImageResource(R.drawable.ic_sms_gray)
                        findViewById<ImageView>(R.id.mIvCall).setImageResource(R.drawable.ic_call_gray)
                    } else {
                        findViewById<TextView>(R.id.mTvPhone).text = it.phone
                        findViewById<ImageView>(R.id.mIvSms).setImageResource(R.drawable.ic_sms_blue)
                        findViewById<ImageView>(R.id.mIvCall).setImageResource(R.drawable.ic_call_green)
                    }
                    // 地址
                    StringBuffer().apply {
                        if (!it.provinceStr.isNullOrEmpty()) append(it.provinceStr).append(" ")
                        if (!it.cityStr.isNullOrEmpty()) append(it.cityStr).append(" ")
                        if (!it.districtStr.isNullOrEmpty()) append(it.districtStr).append(" ")
                    }.also {
                        if (it.isEmpty()) {
                            findViewById<TextView>(R.id.mTvAddress).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.mTvAddress).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.mTvAddress).text = it
                        }
                    }
                    // 是否可以转化
                    findViewById<Button>(R.id.mBtnTransformation).visibility =
                        if (it.isCrm == 1) View.VISIBLE else View.GONE
                }
            })
            // Page 1 replaces the list and scrolls back to the top. Any other page is appended.
            clueRecordList.observe(this@DetailActivity, Observer { data ->
                data?.let {
                    if (it.pageNum == 1) {
                        records.clear()
                        records.addAll(it.list)
                        mAdapter.notifyDataSetChanged()
                        findViewById<NestedScrollView>(R.id.mSvScroll).scrollTo(0, 0)
                    } else {
                        // The new rows start at the old size. For example, 10 existing rows plus 5
                        // new ones notify the range starting at 10 with count 5.
                        val preSize = records.size
                        records.addAll(it.list)
                        mAdapter.notifyItemRangeInserted(preSize, it.list.size)
                        mAdapter.notifyItemRangeChanged(preSize, it.list.size)
                    }
                }
            })
            // A true result reloads the records from page 1, so the list shows the change from
            // removeClue.
            clueRemoveResult.observe(this@DetailActivity, Observer { data ->
                data?.let {
                    if (it == true) {
                        AppManager.getInstance().userInfoLiveData.value?.let {
                            mViewModel.fetchClueRecordList(mContext, null, it.id, clueId, 1)
                        }
                    }
                }
            })
            // A true follow result shows a toast, then returns RESULT_OK and closes the screen.
            clueFollowResult.observe(this@DetailActivity, Observer { data ->
                data?.let {
                    if (it == true) {
                        this@DetailActivity.showToast("")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
        }
        findViewById<NestedScrollView>(R.id.mSvScroll)
            .setOnScrollToBottonListener(object : NestedScrollView.OnScrollToBottomListener {

                // Uses the last loaded page to pick the next one. For example, pageNum 2 requests
                // page 3, and a null pageNum requests page 2. Nothing loads once isLastPage is
                // true or null, or before any page has arrived.
                override fun onScrolledToBottom() {
                    mViewModel.clueRecordList.value?.let { recordList ->
                        if (recordList.isLastPage == false) {
                            AppManager.getInstance().userInfoLiveData.value?.let {
                                mViewModel.fetchClueRecordList(
                                    mContext,
                                    null,
                                    it.id,
                                    clueId,
                                    (recordList.pageNum ?: 1) + 1
                                )
                            }
                        }
                    }
                }

            })
    }

    /**
     * Attaches the adapter before the first fetch, so records can be shown as soon as page 1
     * arrives.
     */
    override fun initData() {
        // adapter
        findViewById<RecyclerView>(R.id.mLvDisplay)
            .initLinearLayoutManager()
            .setNestedScrollingDisabled()
            .adapter = mAdapter
        // 跟进记录
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.fetchClueDetail(mContext, it.businessId, it.id, clueId)
            // Stops any audio before page 1 replaces the rows it was playing from.
            mAdapter.stopPlaying()
            mViewModel.fetchClueRecordList(mContext, null, it.id, clueId, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, and so are request codes outside 0 to 4.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 基础信息编辑
                0 -> {
                    // Passes the result on, so the caller also knows the clue changed even though
                    // this screen stays open.
                    setResult(resultCode)
                    AppManager.getInstance().userInfoLiveData.value?.let {
                        mViewModel.fetchClueDetail(mContext, it.businessId, it.id, clueId)
                    }
                }
                // 新增跟进记录
                1 -> {
                    setResult(resultCode)
                    AppManager.getInstance().userInfoLiveData.value?.let {
                        mAdapter.stopPlaying()
                        mViewModel.fetchClueRecordList(mContext, null, it.id, clueId, 1)
                    }
                }
                // 线索转化
                2 -> {
                    // After conversion this screen closes at once and returns RESULT_OK.
                    setResult(resultCode)
                    finish()
                }
                // 编辑跟进记录
                3 -> {
                    // Copies the edited fields into the matching row in place, so only that one
                    // row is redrawn and no refetch is needed.
                    val bean = data?.getSerializableExtra("bean") as ClueRecordBean
                    var index = -1
                    records.forEachIndexed { i, item ->
                        if (item.id == bean.id) {
                            item.body = bean.body
                            item.picList = bean.picList
                            item.audioList = bean.audioList
                            item.address = bean.address
                            item.latitude = bean.latitude
                            item.longitude = bean.longitude
                            index = i
                        }
                    }
                    // Returns when no row has the returned id, since there is then nothing to
                    // redraw.
                    if (index < 0) return
                    mAdapter.notifyItemChanged(index)
                }
                // 更新跟进记录文字
                4 -> {
                    // The record id is read with a default of 0, and only the body text is
                    // replaced in the matching row.
                    val id = data?.getIntExtra("", 0)
                    val text = data?.getStringExtra("text")
                    var index = -1
                    records.forEachIndexed { i, item ->
                        if (item.id == id) {
                            item.body = text
                            index = i
                        }
                    }
                    if (index < 0) return
                    mAdapter.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Request code 1 makes onActivityResult reload the records from page 1.
     */
    fun onAddClick(v: View) {
        CreateRecordActivity.start2(mActivity, clueId, 1)
    }

    fun onBackClick(v: View) {
        finish()
    }

    /**
     * Opens the dialer with the number filled in but not dialed. It then calls removeClue with
     * code 6, whose result observer reloads the records.
     */
    fun onCallClick(v: View) {
        mViewModel.clueDetail.value?.let { item ->
            if (item.phone.orEmpty().isNotEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:${item.phone}")
                    )
                )
                AppManager.getInstance().userInfoLiveData.value?.let {
                    mViewModel.removeClue(mContext, it.id, clueId, 6)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release what it holds when the screen is destroyed.
        mViewModel.clear()
    }

    /**
     * Does nothing until the detail has loaded. Request code 0 refreshes the header when the edit
     * returns.
     */
    fun onInfoClick(v: View) {
        mViewModel.clueDetail.value?.let {
            EditActivity.start(mActivity, clueId, it, 0)
        }
    }

    /**
     * The popup is placed under the more button, shifted 100dp left and 12dp up.
     */
    fun onMoreClick(v: View) {
        ClueDetailMorePopup(mActivity) {
            // The status chosen in the delete dialog is sent with submitClueStatus.
            ClueDeleteDialog(mContext) { status ->
                AppManager.getInstance().userInfoLiveData.value?.let {
                    mViewModel.submitClueStatus(mContext, it.id, clueId, status)
                }
            }.show()
        }.showAsDropDown(
            findViewById<LinearLayout>(R.id.mLayoutMore),
            -dp2px(mContext, 100f), dp2px(mContext, -12f), Gravity.BOTTOM
        )
    }

    override fun onPause() {
        super.onPause()
        // Stops audio playback when the screen leaves the foreground.
        mAdapter.stopPlaying()
    }

    /**
     * Opens an SMS composer for the number, then calls removeClue with code 7. The result observer
     * reloads the records.
     */
    fun onSmsClick(v: View) {
        mViewModel.clueDetail.value?.let { item ->
            if (item.phone.orEmpty().isNotEmpty()) {
                startActivity(
                    Intent(
                        Intent.ACTION_SENDTO,
                        Uri.parse("smsto:${item.phone}")
                    )
                )
                AppManager.getInstance().userInfoLiveData.value?.let {
                    mViewModel.removeClue(mContext, it.id, clueId, 7)
                }
            }
        }
    }

    /**
     * Request code 2 closes this screen with RESULT_OK once the conversion succeeds.
     */
    fun onTransformationClick(v: View) {
        mViewModel.clueDetail.value?.let {
            TransformationCustomerActivity.start(mActivity, clueId, it, 2)
        }
    }
}
