/*
 * Wraps an AliPlayer in a FrameLayout that draws video onto a TextureView and supplies its own
 * controls. These are a title bar, a play button, a seek bar with time text, full-screen and lock
 * buttons, a loading spinner, and a rotating cover for audio-only media. User taps and player
 * callbacks both update one state held in state, duration, currentPosition and bufferedPosition,
 * and the widgets show that state. A Handler keyed by message codes runs the timed work: hiding
 * the control bars after 3 s, telling single taps from double taps, and hiding the lock icon.
 * Callers set a data source and then call play(), which prepares the player; playback begins from
 * onPrepared or the auto-play info event, and release() frees the player and surface at the end.
 */
package com.pelbetro.iworks.widget.aliplayer

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Environment
import android.os.Handler
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.SeekBar
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.nativeclass.MediaInfo
import com.aliyun.player.nativeclass.PlayerConfig
import com.aliyun.player.nativeclass.TrackInfo
import com.aliyun.player.source.UrlSource
import com.bumptech.glide.Glide
import com.alnonor.frame.extend.DimensionUtils
import com.alnonor.frame.util.LogUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.ui.showToast
import kotlinx.android.synthetic.main.include_aliplayer.view.*

/**
 * 阿里云播放器视图
 */
class AliPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    // Player phase as this view tracks it. The play button and the double-tap handler choose their
    // action from it, and PREPARING and PREPARED fall through both without any action.
    enum class PlayState {
        IDIL,
        PREPARING,
        PREPARED,
        PLAYING,
        PAUSED,
        COMPLETED
    }

    // Result of getTrackType. ONLY_AUDIO swaps the video surface for the cover with its rotating
    // disc.
    enum class TrackType {
        ALL,
        ONLY_AUDIO,
        ONLY_VIDEO
    }

    private val logTag = "AliPlayerView"
    // Created with the view and set to null only by release(). Every use goes through ?., so calls
    // made after release do nothing.
    private var player: AliPlayer? = AliPlayerFactory.createAliPlayer(context)
    // Wraps the TextureView's SurfaceTexture while it is available. It is released when the
    // texture is destroyed or in release().
    private var surface: Surface? = null
    // Kept so play() can hand the same source to the player again after reset().
    private var dataSource: UrlSource? = null
    private var state = PlayState.IDIL
    private var cover: String? = null
    // All three times are in milliseconds and also serve as the seek bar's max, progress and
    // secondary progress, so the bar is measured in ms.
    private var duration = 0L
    private var currentPosition = 0L
    private var bufferedPosition = 0L
    private var enableHardwareDecoder = true
    // True while a control-bar slide runs. The Handler skips toggling then, so a tap during a
    // slide does not start a second animation.
    private var animating = false
    private var fullScreen = false
    private var locked = false
    // Set while the user drags the seek bar, so position updates from the player do not move the
    // thumb under the finger.
    private var seeking = false
    private var rotateAnimator: ValueAnimator? = null
    // Times of the last two taps on the empty area, compared against doubleTapInterval to detect a
    // double tap.
    private var lastClickTime = 0L
    private var previousClickTime = 0L
    private val doubleTapInterval = 200L
    private var onBackListener: (() -> Unit)? = null
    private var onPreparedListener: (() -> Unit)? = null
    private var onCompletionListener: (() -> Unit)? = null
    private var onFullScreenListener: (() -> Unit)? = null

    // 0: auto-hide check, 1: single tap toggle, 2: double tap play/pause, 3: hide lock icon
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            // Auto-hide tick. It hides the bars only while playing, and brings them back whenever
            // playback is not running, so a paused or finished player keeps its controls. It then
            // falls through to the shared reschedule at the end, so the check repeats every 3 s.
            0 -> {
                if (mLayoutTop.visibility == View.VISIBLE && mLayoutBottom.visibility == View.VISIBLE) {
                    if (!animating && state == PlayState.PLAYING) {
                        animateControlsOut()
                        mIvLock.visibility = View.GONE
                    }
                } else {
                    if (!animating && state != PlayState.PLAYING) {
                        animateControlsIn()
                        if (fullScreen) mIvLock.visibility = View.VISIBLE
                    }
                }
            }

            // Single tap, sent 250 ms after a tap that no second tap cancelled. It toggles the
            // bars in any state and drops the pending tick, so the 3 s auto-hide count restarts
            // from now.
            1 -> {
                if (mLayoutTop.visibility == View.VISIBLE && mLayoutBottom.visibility == View.VISIBLE) {
                    if (!animating) {
                        animateControlsOut()
                        mIvLock.visibility = View.GONE
                    }
                } else {
                    if (!animating) {
                        animateControlsIn()
                        if (fullScreen) mIvLock.visibility = View.VISIBLE
                    }
                }
                msg.target.removeMessages(0)
            }

            // Double tap toggles pause and resume. It returns early, so the auto-hide tick is not
            // rescheduled.
            2 -> {
                when (state) {
                    PlayState.PLAYING -> pause()

                    PlayState.PAUSED -> resume()

                    else -> {}
                }
                return@Callback false
            }

            // Sent 3 s after a tap while locked, or after locking, to hide the lock icon again.
            3 -> {
                mIvLock.visibility = View.GONE
                return@Callback false
            }

            else -> return@Callback false
        }
        // Only codes 0 and 1 reach this line; rescheduling here keeps the auto-hide check running.
        msg.target.sendEmptyMessageDelayed(0, 3000L)
        return@Callback false
    })

    /** 平移动画 */
    private fun slideInFromTop(view: ViewGroup): TranslateAnimation {
        // Starts one view height above its place and ends in place, and fillAfter holds it there.
        // Example: a 120 px bar starts at a y offset of -120.
        val animation = TranslateAnimation(0f, 0f, -view.height.toFloat(), 0f)
        animation.fillAfter = true
        animation.duration = 500
        return animation
    }

    private fun slideOutToTop(view: ViewGroup): TranslateAnimation {
        // The out slides leave fillAfter off; the end listener in animateControlsOut sets the bar
        // GONE instead.
        val animation = TranslateAnimation(0f, 0f, 0f, -view.height.toFloat())
        animation.duration = 500
        return animation
    }

    private fun slideInFromBottom(view: ViewGroup): TranslateAnimation {
        // Mirror of slideInFromTop, entering from one view height below.
        val animation = TranslateAnimation(0f, 0f, view.height.toFloat(), 0f)
        animation.fillAfter = true
        animation.duration = 500
        return animation
    }

    private fun slideOutToBottom(view: ViewGroup): TranslateAnimation {
        val animation = TranslateAnimation(0f, 0f, 0f, view.height.toFloat())
        animation.duration = 500
        return animation
    }

    /**
     * 重置音频旋转动画
     */
    private fun resetAudioRotation(reset: Boolean = true) {
        // Stops the current animator and removes its listeners so its end callback no longer
        // starts a loop. With reset false the angle is kept, which lets pause resume from it.
        rotateAnimator?.cancel()

        // 移除监听器
        rotateAnimator?.removeAllUpdateListeners()
        rotateAnimator?.removeAllListeners()
        if (reset) mIvAudioPlay.rotation = 0f
    }

    private fun initView() {
        // Inflates the layout into this view first. The synthetic view fields used below and in
        // every listener only resolve after this.
        DimensionUtils.inflate3(context, R.layout.include_aliplayer, this, true)

        // Player defaults: black background and hardware decoding. The config is read, changed and
        // written back so the frame is cleared on stop.
        player?.setVideoBackgroundColor(Color.BLACK)
        player?.enableHardwareDecoder(true)

        val playerConfig = player?.config
        playerConfig?.mClearFrameWhenStop = true
        player?.config = playerConfig

        // Disk cache in the app's external Movies folder, capped at 3600 s of media and 500 MB.
        val cacheConfig = CacheConfig()
        cacheConfig.mEnable = true
        cacheConfig.mDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).absolutePath
        cacheConfig.mMaxDurationS = 3600
        cacheConfig.mMaxSizeMB = 500
        player?.setCacheConfig(cacheConfig)

        // Starts the auto-hide tick; from then on the Handler reschedules it.
        handler.sendEmptyMessageDelayed(0, 3000L)

        // Runs after inflation: the texture listener, then the widget and player listeners, then
        // the endlessly spinning loading icon, and finally a zeroed seek bar and time text.
        setupTextureListener()
        setupListeners()
        startLoadingAnimation()
        resetProgress()
    }

    private fun setupTextureListener() {
        mVTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Wraps the new texture in a Surface and hands it to the player; until this runs
                // the player has nowhere to draw.
                this@AliPlayerView.surface = Surface(surface)
                player?.setSurface(this@AliPlayerView.surface)
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                // Releases the Surface and detaches it from the player before the texture goes
                // away.
                this@AliPlayerView.surface?.release()
                player?.setSurface(null)
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                player?.surfaceChanged()
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    /** 设置事件监听 */
    private fun setupListeners() {
        // Back and full screen only forward to the caller's callbacks, and both do nothing while
        // locked.
        mLayoutBack.setOnClickListener {
            if (locked) return@setOnClickListener
            onBackListener?.invoke()
        }

        mLayoutEmpty.setOnClickListener {
            // While locked, a tap only shows the lock icon for 3 s. The pending hide is replaced,
            // so each tap restarts the count.
            if (locked) {
                mIvLock.visibility = View.VISIBLE
                handler.removeMessages(3)
                handler.sendEmptyMessageDelayed(3, 3000)
                return@setOnClickListener
            }

            // Double-tap detection. Example: taps at t=1000 and t=1150 ms. The first tap compares
            // against an older time (0 at start) and queues a single tap for t=1250. The second
            // sees 150 < 200, cancels that single tap and sends the play/pause message.
            previousClickTime = lastClickTime
            lastClickTime = System.currentTimeMillis()
            if (lastClickTime - previousClickTime < doubleTapInterval) {
                // Clearing both times keeps a third quick tap from pairing with the second.
                lastClickTime = 0L
                previousClickTime = 0L
                handler.removeMessages(1)
                handler.sendEmptyMessage(2)
            } else {
                // Waits 250 ms, 50 more than the double-tap window, so a second tap can still
                // cancel this one.
                handler.sendEmptyMessageDelayed(1, (doubleTapInterval + 50))
            }
        }

        mIvPlay.setOnClickListener {
            if (locked) return@setOnClickListener

            // IDIL and COMPLETED start over through play(); PREPARING and PREPARED ignore the
            // press.
            when (state) {
                PlayState.IDIL, PlayState.COMPLETED -> play()

                PlayState.PLAYING -> pause()

                PlayState.PAUSED -> resume()

                else -> {}
            }
        }

        mSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seeking = true
            }

            // Seeks to the thumb's value, which is in ms because max is the duration in ms. While
            // locked, the drag is dropped without seeking.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                if (locked) return
                seekBar?.run { seekTo(progress.toLong()) }
            }
        })

        mIvFullScreen.setOnClickListener {
            if (locked) return@setOnClickListener
            onFullScreenListener?.invoke()
        }

        mIvLock.setOnClickListener {
            // Unlocking restores the bars, re-enables the seek bar, cancels any pending icon hide
            // and restarts the 3 s auto-hide.
            if (locked) {
                locked = false
                mIvLock.setImageResource(R.drawable.ic_open_lock)
                animateControlsIn()
                mSeekBar.isEnabled = true
                handler.removeMessages(3)
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(0, 3000L)
            } else {
                // Locking hides the bars, disables the seek bar, cancels the auto-hide tick and
                // hides the icon after 3 s. No new tick is queued while locked, because locked
                // taps only send code 3.
                locked = true
                mIvLock.setImageResource(R.drawable.ic_lock)
                animateControlsOut()
                mSeekBar.isEnabled = false
                handler.removeMessages(3)
                handler.removeMessages(0)
                handler.sendEmptyMessageDelayed(3, 3000L)
            }
        }

        // 准备监听
        player?.setOnPreparedListener(object : IPlayer.OnPreparedListener {

            // Sets PREPARED, reads the length and zeroes progress, then chooses video or cover
            // from the selected tracks. resume() must come after the cover's visibility is set,
            // because it starts the disc only when the cover shows. For audio-only this restarts
            // the rotation just begun and keeps its angle.
            override fun onPrepared() {
                LogUtil.log(logTag, "OnPreparedListener")
                state = PlayState.PREPARED
                duration = getDuration()
                currentPosition = 0L
                bufferedPosition = 0L
                mSeekBar.max = duration.toInt()
                mSeekBar.progress = currentPosition.toInt()
                mSeekBar.secondaryProgress = bufferedPosition.toInt()
                updateTimeText()
                mLayoutLoading.visibility = View.GONE
                mTvLoading.text = null
                when (getTrackType()) {
                    TrackType.ALL, TrackType.ONLY_VIDEO -> {
                        mVTextureView.visibility = View.VISIBLE
                        mLayoutCover.visibility = View.GONE
                        resetAudioRotation()
                    }

                    TrackType.ONLY_AUDIO -> {
                        mVTextureView.visibility = View.GONE
                        mLayoutCover.visibility = View.VISIBLE
                        // The cover URL is loaded here only for audio-only media; setCover also
                        // loads it on its own.
                        Glide.with(context).load(cover).into(mIvCover)
                        startAudioRotation()
                    }
                }
                resume()
                onPreparedListener?.invoke()
            }
        })
        // 错误监听
        player?.setOnErrorListener(object : IPlayer.OnErrorListener {
            override fun onError(info: ErrorInfo?) {
                // On error: a toast, a return to IDIL with the play icon and zeroed progress, a
                // hidden spinner, and the disc stopped and set back to 0°.
                LogUtil.log(logTag, "OnErrorListener:${info?.msg}")

                context.showToast("播放失败")
                state = PlayState.IDIL
                mIvPlay.setImageResource(R.drawable.ic_play)
                resetProgress()
                mLayoutLoading.visibility = View.GONE
                mTvLoading.text = null
                if (mLayoutCover.visibility == View.VISIBLE) resetAudioRotation()
            }
        })
        // 完成监听
        player?.setOnCompletionListener(object : IPlayer.OnCompletionListener {
            // Marks COMPLETED so the next press restarts through play(). The video surface is
            // hidden, while the cover stays as it was and its disc is stopped at 0°.
            override fun onCompletion() {
                LogUtil.log(logTag, "OnCompletionListener")
                state = PlayState.COMPLETED
                mVTextureView.visibility = View.GONE
                mIvPlay.setImageResource(R.drawable.ic_play)
                mLayoutLoading.visibility = View.GONE
                mTvLoading.text = null
                if (mLayoutCover.visibility == View.VISIBLE) resetAudioRotation()
                onCompletionListener?.invoke()
            }
        })
        // 跳转监听
        player?.setOnSeekCompleteListener(object : IPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {
                LogUtil.log(logTag, "OnSeekCompleteListener")
            }
        })
        // 信息监听
        player?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(info: InfoBean) {
                LogUtil.log(logTag, "OnInfoListener:${info.code}  ${info.extraMsg}  ${info.extraValue}")
                when (info.code) {
                    // Position ticks in ms move the thumb unless the user is dragging, and they
                    // always refresh the time text.
                    InfoCode.CurrentPosition -> {
                        currentPosition = info.extraValue
                        if (!seeking) mSeekBar.progress = currentPosition.toInt()
                        updateTimeText()
                    }

                    InfoCode.BufferedPosition -> {
                        bufferedPosition = info.extraValue
                        mSeekBar.secondaryProgress = bufferedPosition.toInt()
                    }

                    // Same setup as onPrepared, but the player is already running. It sets PLAYING
                    // directly, and it neither calls resume() nor reloads the cover; play() has
                    // already shown the pause icon.
                    InfoCode.AutoPlayStart -> {
                        state = PlayState.PLAYING
                        duration = getDuration()
                        currentPosition = 0L
                        bufferedPosition = 0L
                        mSeekBar.max = duration.toInt()
                        mSeekBar.progress = currentPosition.toInt()
                        mSeekBar.secondaryProgress = bufferedPosition.toInt()
                        updateTimeText()
                        mLayoutLoading.visibility = View.GONE
                        mTvLoading.text = null
                        when (getTrackType()) {
                            TrackType.ALL, TrackType.ONLY_VIDEO -> {
                                mVTextureView.visibility = View.VISIBLE
                                mLayoutCover.visibility = View.GONE
                                resetAudioRotation()
                            }

                            TrackType.ONLY_AUDIO -> {
                                mVTextureView.visibility = View.GONE
                                mLayoutCover.visibility = View.VISIBLE
                                startAudioRotation()
                            }
                        }
                    }

                    else -> {}
                }
            }
        })
        // 缓冲监听
        player?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingBegin")
                // Buffering shows the spinner, progress puts the percentage in its text, and the
                // end hides it again.
                mLayoutLoading.visibility = View.VISIBLE
                mTvLoading.text = null
            }

            override fun onLoadingEnd() {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingEnd")
                mLayoutLoading.visibility = View.GONE
                mTvLoading.text = null
            }

            override fun onLoadingProgress(percent: Int, rate: Float) {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingProgress:$percent  $rate")
                mTvLoading.text = "缓冲中 $percent%"
            }
        })
        // 开始渲染监听
        player?.setOnRenderingStartListener(object : IPlayer.OnRenderingStartListener {
            // This listener and the remaining ones below only log.
            override fun onRenderingStart() {
                LogUtil.log(logTag, "OnRenderingStartListener")
            }
        })
        // 截图监听
        player?.setOnSnapShotListener(object : IPlayer.OnSnapShotListener {
            override fun onSnapShot(bitmap: Bitmap?, width: Int, height: Int) {
                LogUtil.log(logTag, "OnSnapShotListener:$width  $height")
            }
        })
        // 状态修改监听
        player?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(newState: Int) {
                LogUtil.log(logTag, "OnStateChangedListener:$newState")
            }
        })
        // 轨道就绪监听
        player?.setOnTrackReadyListener(object : IPlayer.OnTrackReadyListener {
            override fun onTrackReady(mediaInfo: MediaInfo?) {
                LogUtil.log(logTag, "OnTrackReadyListener:$mediaInfo")
            }
        })
        // 轨道切换监听
        player?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedFail(info: TrackInfo?, errorInfo: ErrorInfo?) {
                LogUtil.log(logTag, "OnTrackChangedListener:onChangedFail:$info   $errorInfo")
            }

            override fun onChangedSuccess(info: TrackInfo?) {
                LogUtil.log(logTag, "OnTrackChangedListener:onChangedSuccess:$info")
            }
        })
    }

    /**
     * 开始加载动画
     */
    private fun startLoadingAnimation() {
        // Spins the loading icon about its centre once per second, forever. Showing or hiding its
        // layout is what makes it appear or disappear.
        val ra = RotateAnimation(
            0f,
            360f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        ra.interpolator = LinearInterpolator()
        ra.repeatCount = Animation.INFINITE
        ra.fillAfter = true
        ra.duration = 1000
        mIvLoading.startAnimation(ra)
    }

    /**
     * 开始音频旋转动画
     */
    private fun startAudioRotation() {
        // 先重置
        resetAudioRotation(false)

        // Starts from the current angle, so after pause, which keeps the angle, the disc picks up
        // where it stopped. The first leg always takes 20 s however short it is. Example: paused
        // at 270°, the disc turns 270→360 in 20 s, then loops 0→360 every 20 s.
        rotateAnimator = ValueAnimator.ofFloat(mIvAudioPlay.rotation, 360f)
        rotateAnimator?.interpolator = LinearInterpolator()
        rotateAnimator?.duration = 20000
        rotateAnimator?.addUpdateListener { animation ->
            mIvAudioPlay.rotation = animation.animatedValue as Float
        }

        rotateAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Replaces the finished leg with an endless 0→360 loop that keeps the same 20 s
                // period.
                rotateAnimator = ValueAnimator.ofFloat(0f, 360f)
                rotateAnimator?.interpolator = LinearInterpolator()
                rotateAnimator?.repeatCount = ValueAnimator.INFINITE
                rotateAnimator?.duration = 20000
                rotateAnimator?.addUpdateListener { animation ->
                    mIvAudioPlay.rotation = animation.animatedValue as Float
                }
                rotateAnimator?.start()
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        rotateAnimator?.start()
    }

    /** 重置进度 */
    private fun resetProgress() {
        // Zeroes all three times and the seek bar, so the text reads 00:00/00:00.
        duration = 0L
        currentPosition = 0L
        bufferedPosition = 0L
        mSeekBar.max = duration.toInt()
        mSeekBar.progress = currentPosition.toInt()
        mSeekBar.secondaryProgress = bufferedPosition.toInt()
        updateTimeText()
    }

    /** 更新时间 */
    private fun updateTimeText() {
        // Whole minutes and seconds from ms, truncated. Example: a position of 125300 and a
        // duration of 3725000 give 02:05/62:05; minutes are not capped at 59.
        val minute = (currentPosition / 1000 / 60)
        val second = (currentPosition / 1000 % 60)
        val durationMinute = (duration / 1000 / 60)
        val durationSecond = (duration / 1000 % 60)
        mTvTime.text = String.format("%02d:%02d/%02d:%02d", minute, second, durationMinute, durationSecond)
    }

    /** 显示状态控制栏 */
    private fun animateControlsIn() {
        // Each bar becomes visible when its slide starts, and animating stays true until the slide
        // ends. Both bars share that one flag.
        val topSlideIn = slideInFromTop(mLayoutTop)
        val bottomSlideIn = slideInFromBottom(mLayoutBottom)
        topSlideIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mLayoutTop.visibility = View.VISIBLE
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        bottomSlideIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                mLayoutBottom.visibility = View.VISIBLE
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mLayoutTop.startAnimation(topSlideIn)
        mLayoutBottom.startAnimation(bottomSlideIn)
    }

    /** 隐藏状态控制栏 */
    private fun animateControlsOut() {
        // Each bar becomes GONE only when its slide ends, so the bars still count as visible
        // during the slide.
        val topSlideOut = slideOutToTop(mLayoutTop)
        val bottomSlideOut = slideOutToBottom(mLayoutBottom)
        topSlideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                mLayoutTop.visibility = View.GONE
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        bottomSlideOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animation) {
                mLayoutBottom.visibility = View.GONE
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        mLayoutTop.startAnimation(topSlideOut)
        mLayoutBottom.startAnimation(bottomSlideOut)
    }

    fun setFullScreen(fullScreen: Boolean) {
        // Entering or leaving full screen always unlocks and re-enables the seek bar, and the lock
        // icon shows only in full screen. Entering also shows the bars and restarts the 3 s
        // auto-hide.
        this.fullScreen = fullScreen
        mIvFullScreen.setImageResource(if (fullScreen) R.drawable.ic_fullscreen_close else R.drawable.ic_fullscreen)
        mIvLock.visibility = if (fullScreen) View.VISIBLE else View.GONE
        locked = false
        mSeekBar.isEnabled = true
        mIvLock.setImageResource(R.drawable.ic_open_lock)
        if (fullScreen) {
            handler.removeMessages(0)
            animateControlsIn()
            handler.sendEmptyMessageDelayed(0, 3000L)
        }
    }

    // 获取当前轨道
    fun getCurrentTrack(type: TrackInfo.Type): TrackInfo? {
        // Null when the player has been released.
        return player?.currentTrack(type)
    }

    fun hideFullScreenButton() {
        mIvFullScreen.visibility = View.INVISIBLE
    }

    fun reset() {
        // Resets only the player; this view's state and widgets are left as they are, and stop()
        // or play() clears them.
        player?.reset()
    }

    fun pause() {
        // Pauses and keeps the disc angle so resume continues from it.
        player?.pause()
        state = PlayState.PAUSED
        mIvPlay.setImageResource(R.drawable.ic_play)

        if (mLayoutCover.visibility == View.VISIBLE) resetAudioRotation(false)
    }

    fun resume() {
        // Starts or continues playback; onPrepared also uses this path to begin playing.
        player?.start()
        state = PlayState.PLAYING
        mIvPlay.setImageResource(R.drawable.ic_pause)

        if (mLayoutCover.visibility == View.VISIBLE) startAudioRotation()
    }

    fun stop() {
        // Hides the video, stops the player and returns to IDIL with zeroed progress. The cover
        // and its disc are hidden and reset only if the cover was showing.
        mVTextureView.visibility = View.GONE
        player?.stop()
        state = PlayState.IDIL
        mIvPlay.setImageResource(R.drawable.ic_play)
        resetProgress()
        mLayoutLoading.visibility = View.GONE
        mTvLoading.text = null
        if (mLayoutCover.visibility == View.VISIBLE) {
            mLayoutCover.visibility = View.GONE
            resetAudioRotation()
        }
    }

    fun release() {
        // Stops first, then drops every pending Handler message so no delayed tick touches the
        // views afterwards. The player is released and set to null, so later player calls here do
        // nothing, and the Surface is released last.
        stop()
        handler.removeCallbacksAndMessages(null)
        player?.setSurface(null)
        player?.release()
        player = null
        surface?.release()
        surface = null
    }

    fun seekTo(ms: Long, seekMode: IPlayer.SeekMode = IPlayer.SeekMode.Accurate) {
        // Position in ms. The seek bar passes no mode, so it gets Accurate.
        player?.seekTo(ms, seekMode)
    }

    // Every play starts from scratch: stop and reset first, then check the data source. With no
    // source it shows a toast and stays IDIL. Otherwise it hands the source, which reset cleared,
    // to the player again and prepares, and playback then starts from onPrepared.
    fun play() {
        stop()
        reset()

        if (dataSource == null) {
            context.showToast("未找到播放地址")
            return
        }
        player?.setDataSource(dataSource)

        // The state becomes PREPARING and the pause icon shows at once. The play button ignores
        // presses until onPrepared or the auto-play start moves the state on.
        player?.prepare()
        state = PlayState.PREPARING
        mLayoutLoading.visibility = View.VISIBLE
        mTvLoading.text = "视频准备中"
        mIvPlay.setImageResource(R.drawable.ic_pause)
    }

    fun isLocked(): Boolean {
        return locked
    }

    // Player length in ms, or 0 once the player is released.
    fun getDuration(): Long = player?.duration ?: 0L

    // Returns the field, which starts true; no method here changes it.
    fun getEnableHardwareDecoder() = enableHardwareDecoder

    fun getMediaInfo(): MediaInfo? = player?.mediaInfo

    fun getMirrorMode(): IPlayer.MirrorMode = player?.mirrorMode ?: IPlayer.MirrorMode.MIRROR_MODE_NONE

    fun getPlayerConfig(): PlayerConfig? = player?.config

    fun getRotateMode(): IPlayer.RotateMode = player?.rotateMode ?: IPlayer.RotateMode.ROTATE_0

    fun getScaleMode(): IPlayer.ScaleMode = player?.scaleMode ?: IPlayer.ScaleMode.SCALE_ASPECT_FIT

    // Video alone gives ONLY_VIDEO and audio alone gives ONLY_AUDIO. Both present or both absent
    // give ALL, so media without track info is treated as video.
    fun getTrackType(): TrackType {
        val videoTrackInfo = getCurrentTrack(TrackInfo.Type.TYPE_VIDEO)
        val audioTrackInfo = getCurrentTrack(TrackInfo.Type.TYPE_AUDIO)
        return if (audioTrackInfo == null && videoTrackInfo != null) {
            TrackType.ONLY_VIDEO
        } else if (audioTrackInfo != null && videoTrackInfo == null) {
            TrackType.ONLY_AUDIO
        } else {
            TrackType.ALL
        }
    }

    fun getVolume(): Float = player?.volume ?: 0.0f

    fun setAutoPlay(autoPlay: Boolean) {
        player?.setAutoPlay(autoPlay)
    }

    fun setCacheConfig(config: CacheConfig) {
        player?.setCacheConfig(config)
    }

    // Stores the URL for the audio-only load in onPrepared and also loads it into the cover now.
    fun setCover(cover: String?) {
        this.cover = cover
        Glide.with(context).load(this.cover).into(mIvCover)
    }

    fun setDataSource(url: UrlSource) {
        // Stored for play() and also set on the player right away.
        dataSource = url
        player?.setDataSource(dataSource)
    }

    fun setLoop(loop: Boolean) {
        player?.setLoop(loop)
    }

    fun setMirrorMode(mirrorMode: IPlayer.MirrorMode) {
        player?.setMirrorMode(mirrorMode)
    }

    fun setMute(mute: Boolean) {
        player?.setMute(mute)
    }

    // Caller callbacks: back and full screen come from the buttons, prepared and completion from
    // the player events. Each setter replaces the previous callback.
    fun setOnBackListener(listener: () -> Unit) {
        this.onBackListener = listener
    }

    fun setOnCompletionListener(listener: () -> Unit) {
        this.onCompletionListener = listener
    }

    fun setOnFullScreenListener(listener: () -> Unit) {
        this.onFullScreenListener = listener
    }

    fun setOnPreparedListener(listener: () -> Unit) {
        this.onPreparedListener = listener
    }

    fun setPlayerConfig(config: PlayerConfig) {
        player?.config = config
    }

    fun setRotateMode(rotateMode: IPlayer.RotateMode) {
        player?.rotateMode = rotateMode
    }

    fun setScaleMode(scaleMode: IPlayer.ScaleMode) {
        player?.scaleMode = scaleMode
    }

    fun setSpeed(speed: Float) {
        player?.setSpeed(speed)
    }

    fun setTitle(title: String?) {
        mTvTitle.text = title
    }

    fun setVolume(volume: Float) {
        player?.setVolume(volume)
    }

    // Runs after all property initializers, so the player and the Handler already exist when
    // initView wires them.
    init {
        initView()
    }
}
