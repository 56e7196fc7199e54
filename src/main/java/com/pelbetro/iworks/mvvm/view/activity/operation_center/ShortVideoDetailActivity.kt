/*
 * Shows the short videos passed in by start as snapping pages, starting at the tapped position,
 * and pages further through OperationCenterViewModel. Playback follows the page on screen:
 * playCurrent runs once after the first layout and again whenever a scroll settles, and
 * currentPosition records which page's player is running so the old one can be paused. New pages
 * come from the shortVideo observer, which appends to the same items list the adapter holds; the
 * loading flag keeps a second request from starting before the first is answered. Sharing depends
 * on toggleResult, which is requested in initData and set to true by onActivityResult after the
 * sharer's info is saved.
 */
package com.pelbetro.iworks.mvvm.view.activity.operation_center

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.alnonor.frame.extend.DimensionUtils.getColor
import com.alnonor.frame.extend.initLinearLayoutManager
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.operation_center.ShortVideoItemBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.ConfigManager
import com.pelbetro.iworks.manager.WeChatShare
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.operation_center.ShortVideoDetailAdapter
import com.pelbetro.iworks.mvvm.view.dialog.ShareDialog
import com.pelbetro.iworks.mvvm.view.dialog.TextViewDialog
import com.pelbetro.iworks.mvvm.viewmodel.OperationCenterViewModel
import com.pelbetro.iworks.widget.aliplayer.ShortVideoView
import kotlinx.android.synthetic.main.activity_operation_center_short_video_detail.*

/**
 * 运营中心-短视频详情: the loaded short videos one per page, opened at the tapped one. The video on
 * screen plays (looping), the others pause; reaching the last one loads the next page with the list's
 * sort. share(bean) sends the video's page to WeChat once the sharer's info is set, as the article
 * detail does.
 */
class ShortVideoDetailActivity : BaseActivity() {

    companion object {

        /**
         * Items are copied into an ArrayList so they can travel as a Serializable extra.
         * isLastPage, pageNum and sortBy carry the list's paging state, so this screen asks for
         * the page after the one the list already loaded.
         */
        fun start(activity: AppCompatActivity, items: List<ShortVideoItemBean>, isLastPage: Boolean, pageNum: Int, sortBy: String, position: Int) {
            activity.startActivity(Intent(activity, ShortVideoDetailActivity::class.java)
                    .putExtra("items", ArrayList(items))
                    .putExtra("isLastPage", isLastPage)
                    .putExtra("pageNum", pageNum)
                    .putExtra("sortBy", sortBy)
                    .putExtra("position", position))
        }
    }

    private val mViewModel: OperationCenterViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OperationCenterViewModel::class.java)
    }

    // Falls back to an empty list when the extra is missing. The adapter holds this same instance,
    // so items appended here appear once the adapter is notified.
    private val items: MutableList<ShortVideoItemBean> by lazy {
        (intent.getSerializableExtra("items") as? ArrayList<ShortVideoItemBean>) ?: arrayListOf<ShortVideoItemBean>()
    }
    private val mAdapter by lazy { ShortVideoDetailAdapter(mContext, items) }
    // Used as the sort of every further page request when the caller passed none.
    private val sortBy: String by lazy { intent.getStringExtra("sortBy") ?: "articleCreateTime" }
    // True until initData reads the extra, so no page is requested before the paging state is
    // known.
    private var isLastPage = true
    private var pageNum = 1
    private var loading = false
    // -1 means no page has played yet; videoAt(-1) finds no view holder, so the first pause does
    // nothing.
    private var currentPosition = -1

    override fun getLayoutId(): Int = R.layout.activity_operation_center_short_video_detail

    override fun getStatusBarColorRes(): Int = R.color.black

    override fun initView() {
        // loading is cleared even when the response has no page info, so a later settle on the
        // last page can request again.
        mViewModel.shortVideo.observe(this, Observer {
            loading = false
            it?.pageInfos?.let { page ->
                isLastPage = page.isLastPage
                // Example: 10 items from page 1 and a reply for page 2 with 10 items sets pageNum
                // to 2 and inserts positions 10 to 19.
                pageNum = page.pageNum ?: pageNum
                val start = items.size
                items.addAll(page.list)
                mAdapter.notifyItemRangeInserted(start, page.list.size)
            }
        })
        mLvDisplay.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Idle comes after PagerSnapHelper has finished snapping, so exactly one page is
                // fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    playCurrent()
                }
            }
        })
    }

    override fun initData() {
        isLastPage = intent.getBooleanExtra("isLastPage", true)
        pageNum = intent.getIntExtra("pageNum", 1)
        mLvDisplay.initLinearLayoutManager().adapter = mAdapter
        // Makes each item stop as a whole page, which playCurrent needs because it looks for a
        // completely visible item.
        PagerSnapHelper().attachToRecyclerView(mLvDisplay)
        val position = intent.getIntExtra("position", 0)
        (mLvDisplay.layoutManager as LinearLayoutManager).scrollToPosition(position)
        // Posted so that it runs after the layout that follows scrollToPosition; before that no
        // view holders exist to play.
        mLvDisplay.post { playCurrent() }
        // requestToggle fills toggleResult, which share reads. Without user info it stays unset
        // and share shows the setup dialog.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.requestToggle(mContext, it.id)
        }
    }

    /**
     * Plays the video of the page on screen and pauses the one played before; on the last page the
     * next page of videos is requested.
     */
    private fun playCurrent() {
        val position = (mLvDisplay.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // -1 means no page is fully visible. The same position means the page did not change, so
        // it keeps playing.
        if (position < 0 || position == currentPosition) return
        // The previous player is paused before currentPosition is overwritten, because afterwards
        // it can no longer be found.
        videoAt(currentPosition)?.pause()
        currentPosition = position
        videoAt(position)?.let {
            it.setLoop(true)
            it.start()
        }
        // Example: with 20 items, settling on position 19 while isLastPage is false and nothing is
        // loading requests page pageNum + 1.
        if (position == items.size - 1 && !isLastPage && !loading) {
            AppManager.getInstance().userInfoLiveData.value?.let {
                loading = true
                mViewModel.loadShortVideo(mContext, null, it.businessId, it.id, sortBy, pageNum + 1)
            }
        }
    }

    // Null when the position has no bound view holder, for example an off-screen page that has
    // been recycled.
    private fun videoAt(position: Int): ShortVideoView? =
            mLvDisplay.findViewHolderForAdapterPosition(position)?.itemView?.findViewById(R.id.mVideo)

    fun share(bean: ShortVideoItemBean) {
        if (mViewModel.toggleResult.value == true) {
            ShareDialog(mContext).setCallback { isCircleOfFriend ->
                loadingDialog.show()
                val title = bean.title ?: ""
                val desc = bean.summary ?: ""
                // The sharer is the current user's id, so the shared page can credit them.
                val url = ConfigManager.obtain().getH5BaseUrl() + "/pages/video?id=" + bean.id + "&author=" + AppManager.getInstance().userInfoLiveData.value?.id + "&title=" + bean.title
                if (bean.coverUrl.isNullOrEmpty()) {
                    WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, null, url, isCircleOfFriend == 1)
                } else {
                    // The cover is cut into a 150×150 thumbnail for the share card. If loading
                    // fails, the page is still shared without an image.
                    Glide.with(mContext)
                            .applyDefaultRequestOptions(RequestOptions().override(150, 150).transform(CenterCrop()))
                            .asBitmap()
                            .load(bean.coverUrl)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                    WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, resource, url, isCircleOfFriend == 1)
                                }

                                override fun onLoadFailed(errorDrawable: Drawable?) {
                                    WeChatShare.getInstance().shareWebpage(mContext, loadingDialog, title, desc, null, url, isCircleOfFriend == 1)
                                }
                            })
                }
            }.show()
        } else {
            val textDialog = TextViewDialog(mContext)
            textDialog.configure(title = "您尚未设置分享人信息", contentVisibility = View.GONE, right = "去设置", rightTextColor = getColor(this, R.color.white),
                    rightBackgroundRes = R.drawable.btn_blue_selector, leftVisibility = View.GONE, rightListener = View.OnClickListener {
                textDialog.dismiss()
                // Request code 0 is matched in onActivityResult to mark the sharer's info as set.
                ShareSettingActivity.start(mActivity, 0)
            }).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ShareSettingActivity answers RESULT_OK once the sharer's info is saved
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mViewModel.toggleResult.value = true
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops sound and playback while the screen is in the background; playCurrent does not
        // restart it on return unless the page changes.
        videoAt(currentPosition)?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only pages with bound view holders get a player to release; the others return null from
        // videoAt.
        for (i in 0 until mAdapter.itemCount) {
            videoAt(i)?.release()
        }
        mViewModel.clear()
    }
}
