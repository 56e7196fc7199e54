/**
 * Stand-in for AliPlayer (not served). Video is not played: the player keeps its source and
 * settings and walks through its states. prepare() posts onPrepared (and, with auto play, the
 * AutoPlayStart info); start/pause/stop/reset change the state and tell onStateChanged; seekTo
 * posts onSeekComplete. The duration is 0 and there are no tracks.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = STATE_IDLE;
    private UrlSource mDataSource;
    private PlayerConfig mConfig = new PlayerConfig();
    private CacheConfig mCacheConfig;
    private Surface mSurface;
    private boolean mAutoPlay;
    private boolean mLoop;
    private boolean mMute;
    private float mSpeed = 1f;
    private float mVolume = 1f;
    private MirrorMode mMirrorMode = MirrorMode.MIRROR_MODE_NONE;
    private RotateMode mRotateMode = RotateMode.ROTATE_0;
    private ScaleMode mScaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private int mVideoBackgroundColor;
    private boolean mHardwareDecoder;

    /**
     * Only the prepared, seek-complete, info and state-changed listeners are ever called here, and
     * the others are just held, while the library fires error, completion, loading, rendering,
     * snapshot and track events during real playback.
     */
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnCompletionListener mOnCompletionListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnInfoListener mOnInfoListener;
    private OnLoadingStatusListener mOnLoadingStatusListener;
    private OnRenderingStartListener mOnRenderingStartListener;
    private OnSnapShotListener mOnSnapShotListener;
    private OnStateChangedListener mOnStateChangedListener;
    private OnTrackReadyListener mOnTrackReadyListener;
    private OnTrackChangedListener mOnTrackChangedListener;

    AliPlayer() {
    }

    public void setVideoBackgroundColor(int color) {
        mVideoBackgroundColor = color;
    }

    public void enableHardwareDecoder(boolean enable) {
        mHardwareDecoder = enable;
    }

    public PlayerConfig getConfig() {
        return mConfig;
    }

    public void setConfig(PlayerConfig config) {
        mConfig = config;
    }

    public void setCacheConfig(CacheConfig cacheConfig) {
        mCacheConfig = cacheConfig;
    }

    /**
     * The surface is only kept and nothing is drawn on it, while the library renders video onto
     * it.
     */
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void surfaceChanged() {
    }

    public void setDataSource(UrlSource source) {
        mDataSource = source;
        setState(STATE_INITIALIZED);
    }

    public void prepare() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDataSource == null) {
                    return;
                }
                setState(STATE_PREPARED);
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
                if (mAutoPlay) {
                    setState(STATE_STARTED);
                    if (mOnInfoListener != null) {
                        InfoBean info = new InfoBean();
                        info.setCode(InfoCode.AutoPlayStart);
                        mOnInfoListener.onInfo(info);
                    }
                }
            }
        });
    }

    public void start() {
        if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_STARTED) {
            setState(STATE_STARTED);
        }
    }

    public void pause() {
        if (mState == STATE_STARTED) {
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        if (mState != STATE_IDLE) {
            setState(STATE_STOPPED);
        }
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        setState(STATE_IDLE);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mSurface = null;
        mState = STATE_IDLE;
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnCompletionListener = null;
        mOnSeekCompleteListener = null;
        mOnInfoListener = null;
        mOnLoadingStatusListener = null;
        mOnRenderingStartListener = null;
        mOnSnapShotListener = null;
        mOnStateChangedListener = null;
        mOnTrackReadyListener = null;
        mOnTrackChangedListener = null;
    }

    /**
     * Position and mode are ignored, so the play position never moves, while the library seeks to
     * the given position before it reports completion.
     */
    public void seekTo(long position, SeekMode mode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public boolean isLoop() {
        return mLoop;
    }

    /**
     * Loop, mute, speed and volume are only stored and read back here, while the library applies
     * them to the media it plays.
     */
    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
    }

    public float getVolume() {
        return mVolume;
    }

    public void setVolume(float volume) {
        mVolume = volume;
    }

    public MirrorMode getMirrorMode() {
        return mMirrorMode;
    }

    public void setMirrorMode(MirrorMode mirrorMode) {
        mMirrorMode = mirrorMode;
    }

    public RotateMode getRotateMode() {
        return mRotateMode;
    }

    public void setRotateMode(RotateMode rotateMode) {
        mRotateMode = rotateMode;
    }

    public ScaleMode getScaleMode() {
        return mScaleMode;
    }

    public void setScaleMode(ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    /** Always 0: nothing is played. */
    public long getDuration() {
        return 0L;
    }

    /** Null: no media is opened. */
    public MediaInfo getMediaInfo() {
        return null;
    }

    /** Null: there are no tracks. */
    public TrackInfo currentTrack(TrackInfo.Type type) {
        return null;
    }

    private void setState(int state) {
        if (mState == state) {
            return;
        }
        mState = state;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(state);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        mOnLoadingStatusListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        mOnRenderingStartListener = listener;
    }

    public void setOnSnapShotListener(OnSnapShotListener listener) {
        mOnSnapShotListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mOnStateChangedListener = listener;
    }

    public void setOnTrackReadyListener(OnTrackReadyListener listener) {
        mOnTrackReadyListener = listener;
    }

    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
        mOnTrackChangedListener = listener;
    }
}
