/*
 * A FrameLayout wraps an AliPlayer and plays a URL source onto a TextureView from the inflated
 * layout, caching files under the app's external movies directory. The TextureView callbacks hand
 * a Surface to the player and take it back, while the player callbacks update playState and
 * forward to three optional caller lambdas. setDataSource stores the source and prepare re-applies
 * it after stop and reset, so prepare can be called again for the same URL. The player, mSurface,
 * dataSource and playState are shared by all these paths, and release sets player to null.
 */
package com.pelbetro.iworks.widget.aliplayer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Environment
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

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
import com.alnonor.frame.extend.DimensionUtils.inflate3
import com.alnonor.frame.util.LogUtil
import com.pelbetro.iworks.R
import com.pelbetro.iworks.d.ToastHelper

/**
 * 阿里短视频播放组件
 */
class ShortVideoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Result type of trackType, derived from which current tracks the player reports.
     */
    enum class TrackType {
        ALL, ONLY_AUDIO, ONLY_VIDEO
    }

    /**
     * 播放状态
     */
    enum class PlayState {
        IDIL, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED
    }

    private val logTag = "ShortVideoView"
    private var mSurface: Surface? = null

    private var onPreparedListener: (() -> Unit)? = null
    private var onCompletionListener: (() -> Unit)? = null
    private var onRenderingStartListener: (() -> Unit)? = null

    /**
     * Nullable so that release can drop the instance. After that, calls guarded with ?. are
     * skipped, and those using !! throw.
     */
    private var player: AliPlayer? = AliPlayerFactory.createAliPlayer(context)

    /**
     * 当前播放状态
     */
    var playState = PlayState.IDIL
        private set

    private var dataSource: UrlSource? = null

    var enableHardwareDecoder = true
        private set

    init {
        setupPlayer()
    }

    /**
     * 初始化播放器
     */
    private fun setupPlayer() {
        // Must run before setupSurfaceListener, whose findViewById needs the inflated TextureView.
        inflate3(context, R.layout.include_short_video, this, true)
        // 视频背景色
        player?.setVideoBackgroundColor(Color.BLACK)
        // 是否启用硬解码
        player?.enableHardwareDecoder(true)
        // 设置循环播放
        player?.setLoop(true)

        // ---缓存到本地
        // 如果需要直接创建该实体，请使用AliPlayer.getConfig接口获取当前配置，然后在此基础上做修改，再通过setConfig接口应用到播放器中
        // 直接创建该对象，播放器内部会将值都置为0，可能会产生异常情况
        val config: PlayerConfig? = player?.config
        // 当播放器stop的时候,是否清除最后一帧画面
        config?.mClearFrameWhenStop = true
        player?.setConfig(config)

        val cacheConfig = CacheConfig()
        // 开启缓存功能
        cacheConfig.mEnable = true
        // 缓存目录的位置
        cacheConfig.mDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!.absolutePath

        // 60 * 10 * 6 = 3600 seconds, so one cached file covers at most an hour.
        cacheConfig.mMaxDurationS = 60 * 10 * 6L // 单个文件能够缓存的最大时长
        cacheConfig.mMaxSizeMB = 500 // 缓存的最大容量(MB)

        // Replaces any cache config, so a later setCacheConfig call overrides this one.
        player!!.setCacheConfig(cacheConfig)

        setupSurfaceListener()
        setupPlayerListeners()
    }

    private fun setupSurfaceListener() {
        val textureView = findViewById<TextureView>(R.id.mVTextureView)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {

            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                // The Surface wrapper is kept so it can be released when the texture is destroyed
                // or the view is released.
                mSurface = Surface(texture)
                player?.setSurface(mSurface)
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
                // Lets the player adapt its output to the new texture size.
                player?.surfaceChanged()
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // Releases the wrapper and detaches it from the player so the player does not keep
                // drawing into a destroyed texture.
                mSurface?.release()
                player?.setSurface(null)
                // Returning true tells TextureView to release the SurfaceTexture itself.
                return true
            }

        }
    }

    private fun setupPlayerListeners() {
        player?.setOnPreparedListener(object : IPlayer.OnPreparedListener {
            override fun onPrepared() {
                LogUtil.log(logTag, "OnPreparedListener")
                // PREPARING is replaced here, and the caller's callback runs only after the state
                // is updated.
                playState = PlayState.PREPARED
                onPreparedListener?.invoke()
            }
        })

        player?.setOnErrorListener(object : IPlayer.OnErrorListener {
            override fun onError(error: ErrorInfo) {
                LogUtil.log(logTag, "OnErrorListener:" + error.msg)
                ToastHelper.showToast(context, "播放失败")
                // Errors reset the state to IDIL but invoke none of the caller lambdas, so callers
                // learn of failure only through playState.
                playState = PlayState.IDIL
            }
        })

        player?.setOnCompletionListener(object : IPlayer.OnCompletionListener {
            override fun onCompletion() {
                LogUtil.log(logTag, "OnCompletionListener")
                playState = PlayState.COMPLETED
                onCompletionListener?.invoke()
            }
        })

        player?.setOnSeekCompleteListener(object : IPlayer.OnSeekCompleteListener {
            override fun onSeekComplete() {
                LogUtil.log(logTag, "OnSeekCompleteListener")
            }
        })
        player?.setOnInfoListener(object : IPlayer.OnInfoListener {
            override fun onInfo(infoBean: InfoBean) {
                LogUtil.log(logTag, "OnInfoListener:" + infoBean.code + "  " + infoBean.extraMsg + "  " + infoBean.extraValue)
                when (infoBean.code) {
                    // AutoPlayStart is the only info code that changes state. It moves the state
                    // to PLAYING when auto play is on, because start() is never called in that
                    // case.
                    InfoCode.AutoPlayStart -> {
                        playState = PlayState.PLAYING
                    }
                    else -> {}
                }
            }
        })
        player?.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingBegin() {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingBegin")
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingProgress:$percent  $netSpeed")
            }

            override fun onLoadingEnd() {
                LogUtil.log(logTag, "OnLoadingStatusListener:onLoadingEnd")
            }
        })

        player?.setOnRenderingStartListener(object : IPlayer.OnRenderingStartListener {
            override fun onRenderingStart() {
                LogUtil.log(logTag, "OnRenderingStartListener")
                onRenderingStartListener?.invoke()
            }
        })
        player?.setOnSnapShotListener(object : IPlayer.OnSnapShotListener {
            override fun onSnapShot(bitmap: Bitmap, width: Int, height: Int) {
                LogUtil.log(logTag, "OnSnapShotListener:$width  $height")
            }
        })
        player?.setOnStateChangedListener(object : IPlayer.OnStateChangedListener {
            override fun onStateChanged(newState: Int) {
                LogUtil.log(logTag, "OnStateChangedListener:$newState")
            }
        })
        player?.setOnTrackReadyListener(object : IPlayer.OnTrackReadyListener {
            override fun onTrackReady(info: MediaInfo) {
                LogUtil.log(logTag, "OnTrackReadyListener:$info")
            }
        })
        player?.setOnTrackChangedListener(object : IPlayer.OnTrackChangedListener {
            override fun onChangedSuccess(trackInfo: TrackInfo?) {
                LogUtil.log(logTag, "OnTrackChangedListener:onChangedSuccess:$trackInfo")
            }

            override fun onChangedFail(trackInfo: TrackInfo?, errorInfo: ErrorInfo?) {
                LogUtil.log(logTag, "OnTrackChangedListener:onChangedFail:$trackInfo   $errorInfo")
            }
        })

    }

    /**
     * Returns null while player is null.
     */
    fun getTrackInfo(type: TrackInfo.Type): TrackInfo? {
        return player?.currentTrack(type)
    }

    fun stop() {
        player?.stop()
        // Set without waiting for a callback, so playState reflects the last request rather than a
        // confirmed player state.
        playState = PlayState.IDIL
    }

    /**
     * 准备播放
     */
    fun prepare() {
        // stop and reset clear the player. The stored source is the only thing carried over, and
        // the state is IDIL before the null check.
        stop();
        // The data source is kept in dataSource and passed to the player again after reset.
        reset();
        if (dataSource == null) {
            // With no stored source, the method returns early and leaves the state at IDIL.
            ToastHelper.showToast(context, "未找到播放地址");
            return;
        }
        player?.setDataSource(dataSource!!);

        // 准备播放
        player?.prepare();
        // Stays PREPARING until onPrepared sets PREPARED, or until onError sets IDIL.
        playState = PlayState.PREPARING;
    }


    /**
     * 暂停播放
     */
    fun pause() {
        player?.pause();
        playState = PlayState.PAUSED;
    }

    /**
     * 开始播放
     */
    fun start() {
        player?.start();
        // Marked PLAYING immediately, even if the player has not yet prepared.
        playState = PlayState.PLAYING;
    }


    /**
     * 重置播放器
     */
    fun reset() {
        player?.reset();
    }


    /**
     * 销毁播放器
     */
    fun release() {
        // stop comes first so the state ends at IDIL. The surface is detached before the player is
        // released, and mSurface is released last, after the player has no reference to it.
        stop();
        player?.setSurface(null);
        player?.release();
        player = null;
        mSurface?.release();
        mSurface = null;
    }

    fun getDuration(): Long {
        // Falls back to 0 after release.
        return player?.duration ?: 0L
    }

    val mediaInfo: MediaInfo?
        get() = player?.mediaInfo

    var mirrorMode: IPlayer.MirrorMode
        get() = player?.mirrorMode ?: IPlayer.MirrorMode.MIRROR_MODE_NONE
        set(mirrorMode) {
            player?.setMirrorMode(mirrorMode)
        }


    /**
     * Pair with setPlayerConfig to change the current config instead of building a new
     * PlayerConfig, as the setup comments advise.
     */
    fun getPlayerConfig(): PlayerConfig? {
        return player?.config
    }

    fun setPlayerConfig(config: PlayerConfig) {
        player?.setConfig(config)
    }


    var rotateMode: IPlayer.RotateMode
        get() = player?.rotateMode ?: IPlayer.RotateMode.ROTATE_0
        set(rotateMode) {
            player?.rotateMode = rotateMode;
        }


    var scaleMode: IPlayer.ScaleMode
        get() = player?.scaleMode ?: IPlayer.ScaleMode.SCALE_ASPECT_FIT
        set(scaleMode) {
            // Unlike the other setters, this uses !! and throws after release.
            player!!.scaleMode = scaleMode;
        }

    val trackType: TrackType
        get() {
            val trackInfoVideo = getTrackInfo(TrackInfo.Type.TYPE_VIDEO);
            val trackInfoAudio = getTrackInfo(TrackInfo.Type.TYPE_AUDIO);
            // For example, a video track with no audio track gives ONLY_VIDEO. When both tracks
            // are null, including after release, the result is ALL.
            if (trackInfoAudio == null && trackInfoVideo != null) {
                return TrackType.ONLY_VIDEO;
            } else if (trackInfoAudio != null && trackInfoVideo == null) {
                return TrackType.ONLY_AUDIO;
            } else {
                return TrackType.ALL;
            }
        }

    var volume: Float
        get() = player?.volume ?: 0.0f
        set(volume) {
            player?.volume = volume;
        }

    /**
     * When true, the player starts by itself after preparing, and the AutoPlayStart info is what
     * sets PLAYING.
     */
    fun setAutoPlay(autoPlay: Boolean) {
        player?.setAutoPlay(autoPlay)
    }

    fun setCacheConfig(config: CacheConfig) {
        player?.setCacheConfig(config)
    }

    fun setDataSource(url: UrlSource) {
        // Stored so that prepare can hand the same source to the player again after reset. It is
        // also passed on at once, although prepare re-applies it anyway.
        this.dataSource = url
        player?.setDataSource(url)
    }

    fun setLoop(isLoop: Boolean) {
        // Overrides the looping that setupPlayer switches on by default.
        player?.isLoop = isLoop
    }

    fun setMute(isMute: Boolean) {
        player?.isMute = isMute
    }

    /**
     * Each listener setter keeps one lambda per kind, so a second call replaces the first.
     */
    fun setOnCompletionListener(listener: () -> Unit) {
        this.onCompletionListener = listener
    }

    fun setOnPreparedListener(listener: () -> Unit) {
        this.onPreparedListener = listener
    }

    fun setOnRenderingStartListener(listener: () -> Unit) {
        this.onRenderingStartListener = listener
    }

    fun setSpeed(speed: Float) {
        // Uses !!, so it throws if called after release.
        player!!.speed = speed;
    }


}
