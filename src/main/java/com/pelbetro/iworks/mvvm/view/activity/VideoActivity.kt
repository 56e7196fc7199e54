/*
 * Plays one remote video in a full-screen landscape player. The companion start method packs title
 * and url into the intent, and lazy properties read them back on first use. initView sets the
 * window colours, forces landscape, hides the status-bar placeholder views, gives mVPlayer a
 * UrlSource and starts playback. onConfigurationChanged switches the window between full-screen
 * and normal and resizes the player: it fills the screen in landscape and is a 250dp strip in
 * portrait. Lifecycle callbacks pause the player on stop and release it on destroy, and the volume
 * keys are sent to the music stream.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.aliyun.player.source.UrlSource
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.d.ToastHelper
import com.statusbar.util.StatusBarHelper
import kotlinx.android.synthetic.main.activity_video.*

class VideoActivity : BaseActivity() {

    // The companion is named VideoLauncher, so callers write VideoActivity.start(...); null title
    // or url are stored as extras as they are and read back as null.
    companion object VideoLauncher {

        fun start(
            activity: AppCompatActivity,
            title: String?,
            url: String?
        ) {
            val intent =
                Intent(
                    activity,
                    VideoActivity::class.java
                ).putExtra("title", title).putExtra("url", url)
            activity.startActivity(intent)
        }
    }

    // Lazy, so the intent is read only when the property is first used; a missing extra yields
    // null.
    private val mTitle by lazy {
        intent.getStringExtra("title")
    }
    private val mUrl by lazy {
        intent.getStringExtra("url")
    }

    override fun getLayoutId() = R.layout.activity_video

    override fun initData() {
        // The player's own back control finishes directly and skips the lock check in
        // onBackPressed.
        mVPlayer.setOnBackListener {
           finish()
        }
    }

    override fun initView(){
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the status and navigation bar colours
        // below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.BLACK
        window.navigationBarColor = Color.WHITE
        mVPlayer.hideFullScreenButton()
        mVPlayer.setTitle(mTitle)
        // If the activity handles orientation changes itself, this switch reaches
        // onConfigurationChanged, which applies the landscape flags and layout.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarViewVisibility(View.GONE)
        mVPlayer.setFullScreen(true)
        // The URI is set on the source before setDataSource, and play is called only after the
        // source is attached.
        val source = UrlSource()
        source.uri = mUrl
        mVPlayer.setDataSource(source)
        mVPlayer.play()

    }
    override fun onBeforeStatusBarSetup(){
        // The parent's setup runs first, then StatusBarHelper.setup on mActivity.
        super.onBeforeStatusBarSetup()
       StatusBarHelper.setup(mActivity)
    }

    override fun isLandscapeAllowed() = true

    // Returns a colour value, Color.TRANSPARENT, not a resource id.
    override fun getStatusBarColorRes() = Color.TRANSPARENT

    /**
     * 设置状态栏占位视图的可见性
     */
    private fun setStatusBarViewVisibility(visibility: Int) {
        // Both lookups are null-safe: if the layout lacks either view, that line does nothing.
        findViewById<View>(R.id.statusbarutil_fake_status_bar_view)?.visibility = visibility
        findViewById<View>(R.id.statusbarutil_translucent_view)?.visibility = visibility
    }


    //是否存在问题设备
    private fun isProblematicDevice(): Boolean {
        // Compares Build.DEVICE, and for the last two entries Build.MANUFACTURER,
        // case-insensitively against a fixed list. && binds tighter than ||, so each pair counts
        // as one alternative: "hermes" or "HERMES" alone returns true.
        return "".equals(Build.DEVICE, ignoreCase = true) ||
                "Redmi Note2".equals(Build.DEVICE, ignoreCase = true) ||
                "".equals(Build.DEVICE, ignoreCase = true) ||
                "".equals(Build.DEVICE, ignoreCase = true) ||
                "hermes".equals(Build.DEVICE, ignoreCase = true) ||
                "".equals(Build.DEVICE, ignoreCase = true) && "Meitu".equals(Build.MANUFACTURER, ignoreCase = true) ||
                "".equals(Build.DEVICE, ignoreCase = true) && "".equals(Build.MANUFACTURER, ignoreCase = true)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Orientation is read from resources.configuration rather than from newConfig, which the
        // signature allows to be null.
        val orientation = resources.configuration.orientation
        val params: LinearLayout.LayoutParams
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                // Passing FLAG_FULLSCREEN as both value and mask turns it on without touching the
                // other window flags.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
                // Devices matched by isProblematicDevice keep only FLAG_FULLSCREEN and get no
                // immersive layout flags.
                if (!isProblematicDevice()) {
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                                View.SYSTEM_UI_FLAG_FULLSCREEN or
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                                // With IMMERSIVE_STICKY, a swipe shows the bars for a moment and
                                // they hide again on their own.
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                // The RelativeLayout MATCH_PARENT constant has the same value as the LinearLayout
                // one.
                params = LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            }

            Configuration.ORIENTATION_PORTRAIT -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                // Portrait height is 250dp in pixels; on a screen with density 3.0 that is 750px.
                params = LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    DimensionUtils.dp2px(this, 250F).toInt()
                )
            }

            else -> {
                // Undefined or square orientations return early, so the player keeps its current
                // layout params.
                return
            }
        }
        mVPlayer.layoutParams = params
    }

    override fun onDestroy() {
        super.onDestroy()
        mVPlayer.release()
    }

    override fun onBackPressed() {
        // While the player is locked, back only shows a toast and the activity stays open.
        if (mVPlayer.isLocked()) {
            ToastHelper.showToast(this, "")
            return
        }
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Pausing in onStop stops playback while the activity is not visible; onStart does not
        // resume it here.
        mVPlayer.pause()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Volume keys always adjust STREAM_MUSIC and show the system volume UI, and returning true
        // consumes the event; all other keys go to super.
        when(keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                    .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI)
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                (getSystemService(Context.AUDIO_SERVICE) as AudioManager)
                    .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
