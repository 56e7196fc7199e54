/*
 * Configures the recorder library once to write 16 kHz mono 16-bit MP3 files into a "record"
 * folder under the external cache directory. It turns the library's state and result events into
 * one RecordListener callback that carries elapsed time. A one-second Timer supplies the elapsed
 * time: RECORDING starts it, PAUSE and STOP cancel it, and IDLE cancels it and zeroes the time.
 * The finished file's path arrives through the result listener, together with the last state seen
 * before FINISH. Only one listener is held, and setListener replaces it.
 */
package com.pelbetro.iworks.manager

import android.media.AudioFormat
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordConfig
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * 录音机管理类
 */
class AudioRecordManager private constructor() {
    companion object {
        @Volatile
        private var instance: AudioRecordManager? = null

        /**
         * The first call runs the init block, which needs AppManager's application to be non-null.
         */
        @Synchronized
        fun getInstance() = instance.let {
            instance = it ?: AudioRecordManager()
            instance!!
        }
    }

    /**
     * 录音机
     */
    private val mManager: RecordManager by lazy {
        RecordManager.getInstance()
    }

    /**
     * 回调对象
     */
    interface RecordListener {
        /**
         * 录音更新
         * @param state 当前状态
         * @param recordTime 录音时长
         * @param filePath 录音文件路径
         */
        fun onRecordUpdate(state: RecordHelper.RecordState, recordTime: Long, filePath: String?)
    }

    /**
     * 回调对象
     */
    private var listener: RecordListener? = null

    /**
     * tag
     */
    private val tag = "Record"

    /**
     * 定时器
     */
    private var timer: Timer? = null

    /**
     * 录制状态
     */
    private var recordState: RecordHelper.RecordState? =
        RecordHelper.RecordState.IDLE

    /**
     * 录音时长
     */
    private var recordTime = 0L

    init {
        // 初始化录音机
        mManager.init(AppManager.getInstance().application!!, false)
        mManager.changeFormat(RecordConfig.RecordFormat.MP3)
        // Each change edits the shared recordConfig and passes it back, so the three settings add
        // up instead of replacing each other.
        mManager.changeRecordConfig(mManager.recordConfig.setChannelConfig(AudioFormat.CHANNEL_IN_MONO))
        mManager.changeRecordConfig(mManager.recordConfig.setSampleRate(16000))
        mManager.changeRecordConfig(mManager.recordConfig.setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT))
        // For example, a cache dir of /x/cache gives /x/cache/record/ as the output folder.
        mManager.changeRecordDir("${AppManager.getInstance().application!!
                .externalCacheDir.path}${File.separator}record${File.separator}")
        // 录音状态改变监听
        mManager.setRecordStateListener(object : RecordStateListener {
            override fun onStateChange(state: RecordHelper.RecordState?) {
                // FINISH is not stored, so recordState keeps the previous state (e.g. STOP) for
                // the result callback at 234.
                if (state != RecordHelper.RecordState.FINISH) {
                    recordState = state
                }
                when (state) {
                    RecordHelper.RecordState.IDLE -> {
                        listener?.onRecordUpdate(state, recordTime, null)
                        // The listener gets the final duration first; only then is recordTime
                        // zeroed.
                        resetState()
                    }
                    RecordHelper.RecordState.RECORDING -> {
                        listener?.onRecordUpdate(state, recordTime, null)
                        // Time is not reset here, so resuming after PAUSE continues counting from
                        // the paused total.
                        scheduleTimer()
                    }
                    RecordHelper.RecordState.PAUSE -> {
                        listener?.onRecordUpdate(state, recordTime, null)
                        cancelTimer()
                    }
                    RecordHelper.RecordState.STOP -> {
                        listener?.onRecordUpdate(state, recordTime, null)
                        // Stopping keeps recordTime, so the result callback reports the full
                        // duration.
                        cancelTimer()
                    }
                    RecordHelper.RecordState.FINISH -> {
                        listener?.onRecordUpdate(state, recordTime, null)
                    }
                    null -> {
                    }
                }
            }

            override fun onError(error: String?) {
            }
        })
        // 录音结果回调监听
        mManager.setRecordResultListener {
            // it.path is the finished file, reported with the last non-FINISH state and the
            // accumulated time.
            listener?.onRecordUpdate(recordState!!, recordTime, it.path)
        }
    }

    /**
     * 开始录音
     */
    fun start() {
        mManager.start()
    }

    /**
     * 停止录音
     */
    fun stop() {
        mManager.stop()
    }

    /**
     * 增加回调对象
     * @param listener 回调对象
     */
    fun setListener(listener: RecordListener) {
        this.listener = listener
    }

    /**
     * 移除回调
     */
    fun removeListener() {
        this.listener = null
    }

    /**
     * 重置状态
     */
    private fun resetState() {
        cancelTimer()
        recordTime = 0
    }

    /**
     * 启动定时器
     */
    private fun scheduleTimer() {
        timer = Timer()
        // First tick comes after a 1000 ms delay, then every 1000 ms; this runs on the Timer's own
        // thread, not the main thread.
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // Duration grows in whole seconds; after three ticks recordTime is 3000 ms.
                recordTime += 1000
                listener?.onRecordUpdate(recordState!!, recordTime, null)
            }
        }, 1000, 1000)
    }

    /**
     * 取消定时器
     */
    private fun cancelTimer() {
        timer?.cancel()
        timer?.purge()
        // A cancelled Timer cannot be rescheduled, so it is dropped and scheduleTimer creates a
        // new one.
        timer = null
    }
}
