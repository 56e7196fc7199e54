/*
 * Shows an online class's detail page: a video player, the class's text info and its chapter list.
 * initData asks the view model for the class detail. The classDetail observer then fills the views
 * and the shared chapters list, and loads the current chapter into the player. chapterIndex links
 * that observer, the auto-advance on completion and playChapter. Full screen works in two steps:
 * setFullScreen requests an orientation, and onConfigurationChanged resizes the player and sets
 * the window flags.
 */
package com.pelbetro.iworks.mvvm.view.activity.online_classroom

import com.alnonor.frame.extend.DimensionUtils
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

import com.aliyun.player.source.UrlSource
import com.alnonor.frame.extend.DividerItemDecoration
import com.alnonor.frame.extend.initLinearLayoutManager
import com.alnonor.frame.extend.setNestedScrollingDisabled
import com.pelbetro.iworks.R
import com.pelbetro.iworks.bean.online_classroom.ClassesChapterBean
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.adapter.online_classroom.ClassesDetailChapterAdapter
import com.pelbetro.iworks.mvvm.viewmodel.OnlineClassroomViewModel
import com.statusbar.util.StatusBarUtil
import com.pelbetro.iworks.d.ToastHelper

import kotlinx.android.synthetic.main.activity_online_classroom_classes_detail.*

class ClassesDetailActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_online_classroom_classes_detail

    override fun initView() {
        // Runs on every emission of classDetail. A null emission is ignored, so the content layout
        // stays hidden until real data arrives.
        mViewModel.classDetail.observe(this, Observer { data ->
            data?.let { bean ->
                mLayoutContent.visibility = View.VISIBLE
                mVPlayer.setCover(bean.image)
                mTvName.text = bean.name
                mTvType.text = bean.type
                mTvViewCount.text = "" + bean.viewCount
                mTvDuration.text = "" + String.format("", bean.duration?.div(60), bean.duration?.rem(60))
                mTvContent.text = bean.content
                // Posted because lineCount is only valid after the TextView has been laid out with
                // the new text. Read right after setting the text, it would still reflect the old
                // layout.
                mTvContent.post {
                    if (mTvContent.lineCount > 3) {
                        mTvContent.maxLines = 3
                        mLayoutExpand.visibility = View.VISIBLE
                        mTvExpand.text = ""
                        mIvExpand.setImageResource(R.drawable.ic_triangle_down)
                    } else {
                        mTvContent.maxLines = Int.MAX_VALUE
                        mLayoutExpand.visibility = View.GONE
                    }
                }
                // The adapter holds this same list instance, so it must be cleared and refilled in
                // place before notifyDataSetChanged. Replacing the list would leave the adapter
                // showing stale data.
                chapters.clear()
                chapters.addAll(bean.list)
                mAdapter.notifyDataSetChanged()
                bean.list?.let {
                    if (it.isNotEmpty()) {
                        // Returning from the Observer lambda when the chapter has no url skips
                        // both the data source and the fetchSilently call.
                        val url = it[chapterIndex].url ?: return@Observer
                        mVPlayer.setDataSource(UrlSource().apply { uri = url })
                        mViewModel.fetchSilently(mContext, mExtraId)
                    }
                }
            }
        })
        mVPlayer.setOnBackListener {
            exitFullScreenOrFinish()
        }
        mVPlayer.setOnCompletionListener {
            // Auto-advance stops on the last chapter. For example, with three chapters, finishing
            // index 2 leaves playback ended, while finishing index 0 moves on to index 1.
            if (chapterIndex == chapters.lastIndex) return@setOnCompletionListener
            chapterIndex++
            val url = chapters[chapterIndex]?.url ?: return@setOnCompletionListener
            mAdapter.updateSelectedPosition(chapterIndex)
            mVPlayer.setDataSource(UrlSource().apply { uri = url })
            mVPlayer.play()
            mViewModel.fetchSilently(mContext, mExtraId)
        }
        // Acts as a toggle: from portrait it requests landscape full screen, and from landscape it
        // returns to portrait.
        mVPlayer.setOnFullScreenListener {
            setFullScreen(resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
        }
    }

    override fun initData() {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.WHITE
        mLvDisplay.initLinearLayoutManager(decoration = DividerItemDecoration(object : DividerItemDecoration.DividerRectProvider {
            override fun getRect(position: Int): Rect =
                Rect(0, DimensionUtils.dp2px(mContext, 12f), 0, 0)
        })).setNestedScrollingDisabled().adapter = mAdapter
        // Detail is requested only when user info is already present in AppManager. Otherwise
        // nothing loads and the content layout stays hidden.
        AppManager.getInstance().userInfoLiveData.value?.let {
            mViewModel.loadClassDetail(mContext, it.businessId, it.id, it.depId, mExtraId)
        }
    }

    override fun getStatusBarColorRes(): Int = 0

    override fun onBeforeStatusBarSetup() {
        super.onBeforeStatusBarSetup()
        StatusBarUtil.setDarkMode(mActivity)
    }

    // Both views are looked up with safe calls, so nothing happens when the status bar helper has
    // not added them.
    private fun setStatusBarViewVisibility(visibility: Int) {
        findViewById<View>(R.id.statusbarutil_fake_status_bar_view)?.visibility = visibility
        findViewById<View>(R.id.statusbarutil_translucent_view)?.visibility = visibility
    }

    // Records the index so that a later completion auto-advances from this chapter, then restarts
    // playback at the top of the page. A bean with no url is ignored and the current index is
    // kept.
    fun playChapter(index: Int, bean: ClassesChapterBean) {
        val url = bean.url ?: return
        chapterIndex = index
        mVPlayer.setDataSource(UrlSource().apply { uri = url })
        mVPlayer.play()
        mSvScroll.scrollTo(0, 0)
        mViewModel.fetchSilently(mContext, mExtraId)
    }

    // Shared by the player's back button and the system back key. In landscape, back only leaves
    // full screen; in portrait it closes the activity.
    private fun exitFullScreenOrFinish() =
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(false)
        } else finish()

    // Only the orientation is requested here; the player's size and the window flags change later
    // in onConfigurationChanged, once the rotation is applied.
    private fun setFullScreen(isFull: Boolean) {
        requestedOrientation =
                if (isFull) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setStatusBarViewVisibility(if (isFull) View.GONE else View.VISIBLE)
        mVPlayer.setFullScreen(isFull)
    }

    // Devices on which the immersive system UI flags are not applied in landscape
    private fun isProblemDevice(): Boolean =
            Build.DEVICE.equals("", true)
                    || Build.DEVICE.equals("Redmi Note2", true)
                    || Build.DEVICE.equals("", true)
                    || Build.DEVICE.equals("", true)
                    || Build.DEVICE.equals("hermes", true)
                    || Build.DEVICE.equals("", true) && Build.MANUFACTURER.equals("Meitu", true)
                    || Build.DEVICE.equals("", true) && Build.MANUFACTURER.equals("", true)

    override fun onBackPressed() {
        // While the player is locked, back is swallowed and only a toast is shown.
        if (mVPlayer.isLocked())
            ToastHelper.showToast(mContext, "")
        else exitFullScreenOrFinish()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // The player's height is chosen from the orientation now in effect: 250dp in portrait, or
        // the whole screen in landscape with the text content hidden. Any other orientation
        // returns early and leaves the layout unchanged.
        mVPlayer.layoutParams = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                mLayoutContent.visibility = View.VISIBLE
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        DimensionUtils.dp2px(this, 250F)
                )
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                mLayoutContent.visibility = View.GONE
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                // Devices matched by isProblemDevice keep only FLAG_FULLSCREEN and get no
                // immersive system UI flags.
                if (isProblemDevice().not()) {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN or // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            else -> return
        }
    }

    // The player is released and the view model cleared, so neither is used after destruction.
    override fun onDestroy() {
        super.onDestroy()
        mVPlayer.release()
        mViewModel.clear()
    }

    // Each maxLines change is posted to the TextView's message queue, so it applies after any
    // pending layout of the text.
    fun onExpandClick(view: View) {
        if (mTvExpand.text == "") {
            mTvExpand.text = ""
            mIvExpand.setImageResource(R.drawable.ic_triangle_down)
            mTvContent.post { mTvContent.maxLines = 3 }
        } else {
            mTvExpand.text = ""
            mIvExpand.setImageResource(R.drawable.ic_triangle_up)
            mTvContent.post { mTvContent.maxLines = Int.MAX_VALUE }
        }
    }

    // Read lazily from the launching intent, falling back to 0 when the extra is absent.
    private val mExtraId: Int by lazy { intent.getIntExtra("id", 0) }

    // Index into chapters of the chapter now loaded into the player. It starts at 0, so the first
    // chapter is loaded when data arrives.
    private var chapterIndex = 0

    private var chapters: MutableList<ClassesChapterBean> = mutableListOf()

    // Lazy, so mContext is read only when the adapter is first used in initData.
    private val mAdapter: ClassesDetailChapterAdapter by lazy { ClassesDetailChapterAdapter(mContext, chapters) }

    companion object {

        fun start(activity: AppCompatActivity, integer: Int?) {
            activity.startActivity(
                    Intent(activity, ClassesDetailActivity::class.java)
                            .putExtra("id", integer)
            )
        }
    }

    // Obtained with this activity as owner, so repeated lookups within the activity return the
    // same OnlineClassroomViewModel.
    private val mViewModel by lazy {
        ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(OnlineClassroomViewModel::class.java)
    }

    // Playback is paused whenever the activity is no longer visible.
    override fun onStop() {
        super.onStop()
        mVPlayer.pause()
    }

    // Volume keys adjust the music stream and show the volume UI. Returning true consumes them, so
    // the default handling does not run; other keys fall through to the superclass.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val am = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
