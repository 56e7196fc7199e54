/*
 * Records a voice clip while the record button is held and returns the file path and length in
 * milliseconds through mListener. A press starts AudioRecordManager and three staggered
 * expanding-ring animations driven by handler messages. Releasing the button, reaching the
 * three-minute cap or dismissing the dialog stops the recorder and clears the rings through
 * clearCircles. Recorder updates run on the UI thread to refresh the timer label, and an update
 * that carries a path either shows a too-short toast or delivers the clip and dismisses.
 */
package com.pelbetro.iworks.mvvm.view.dialog.customer

import android.animation.Animator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AudioRecordManager
import com.pelbetro.iworks.d.ToastHelper
import com.pelbetro.iworks.widget.DinproBoldTextView
import com.zlw.main.recorderlib.recorder.RecordHelper
import kotlinx.android.synthetic.main.dialog_customer_create_record_voice.*
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Description: 录音对话框
 */
class VoiceRecordDialog(context: Context, val mListener: (String, Long) -> Unit) :
    Dialog(context, R.style.dialog) {
    /**
     * Set only from STOP updates, and compared with 1000 ms when a path arrives.
     */
    private var duration: Long = 0L
    /**
     * Set by clearCircles and reset on each press; while true, queued messages and finished
     * animations spawn no new rings.
     */
    private var cancelled: Boolean = false
    // 每条消息生成一个扩散的圆圈动画，动画结束后重新发送同一消息
    private val handler: Handler = Handler(Handler.Callback {
        if (isShowing && !cancelled) {
            val child = View(context)
            child.setBackgroundResource(R.drawable.bg_customer_voice_circle)
            val params = RelativeLayout.LayoutParams(
                DimensionUtils.dp2px(context, 80F),
                DimensionUtils.dp2px(context, 80F)
            )
            params.addRule(RelativeLayout.CENTER_IN_PARENT)
            mLayoutCircle.addView(child, params)
            val anim = child.animate()
            anim.setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(p0: Animator?) {
                }

                override fun onAnimationEnd(p0: Animator?) {
                    mLayoutCircle.removeView(child)
                    postDelayedMessage(it.what)
                }

                override fun onAnimationCancel(p0: Animator?) {
                    mLayoutCircle.removeView(child)
                }

                override fun onAnimationStart(p0: Animator?) {
                }
            })
            // Each ring grows from 80 dp to 240 dp while fading out over 4.5 s.
            anim.scaleX(3F).scaleY(3F).alpha(0F).duration = 4500L
            anim.start()
        }
        true
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_customer_create_record_voice)
        window.setDimAmount(0F)
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window.attributes = window.attributes.apply {
            width = DimensionUtils.getScreenWidth(context)
        }
        setOnDismissListener {
            clearCircles()
            AudioRecordManager.getInstance().removeListener()
            AudioRecordManager.getInstance().stop()
        }
        mIvRecord.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    cancelled = false
                    // Messages 0, 1 and 2 start 1.5 s apart. Because each ring animates for 4.5 s
                    // and reposts its own message when it ends, three rings stay evenly spaced.
                    postDelayedMessage(0)
                    postDelayedMessage(1, 1500L)
                    postDelayedMessage(2, 3000L)
                    AudioRecordManager.getInstance().setListener(object :
                        AudioRecordManager.RecordListener {
                        override fun onRecordUpdate(code: RecordHelper.RecordState, time: Long, path: String?) {
                            // Runs the body through the view's message queue on the UI thread,
                            // where mTvSecond and the dialog can be touched.
                            mIvRecord.post {
                                if (code == RecordHelper.RecordState.STOP) {
                                    duration = time
                                }
                                if (time > 0) {
                                    // At 180000 ms the recorder stops. Up to 170000 ms the label
                                    // shows elapsed m:ss in GMT so the millis format as a
                                    // duration, e.g. 65000 gives 1:05. In the last ten seconds it
                                    // counts down instead, e.g. 172500 gives (180000 - 172500) /
                                    // 1000 = 7.
                                    if (time >= 3 * 60 * 1000) {
                                        clearCircles()
                                        AudioRecordManager.getInstance().stop()
                                    } else if (time <= (3 * 60 - 10) * 1000) {
                                        val sdf = SimpleDateFormat("m:ss")
                                        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                                        mTvSecond.text = sdf.format(time)
                                    } else {
                                        mTvSecond.text = "剩余录音时间${(3 * 60 * 1000 - time) / 1000}秒"
                                    }
                                } else {
                                    mTvSecond.text = "0:00"
                                }
                                path?.let {
                                    // A clip under one second is rejected with a toast and the
                                    // dialog stays open. Otherwise dismiss also fires the dismiss
                                    // listener, which stops the recorder.
                                    if (duration < 1000) {
                                        ToastHelper.showToast(context, "录音时间过短")
                                    } else {
                                        mListener(it, duration)
                                        dismiss()
                                    }
                                }
                            }
                        }
                    })
                    AudioRecordManager.getInstance().start()
                }
                MotionEvent.ACTION_UP -> {
                    clearCircles()
                    AudioRecordManager.getInstance().stop()
                }
            }
            // Consuming ACTION_DOWN keeps the later ACTION_UP coming to this listener.
            return@setOnTouchListener true
        }
    }

    private fun postDelayedMessage(what: Int, delay: Long = 0L) {
        handler.sendEmptyMessageDelayed(what, delay)
    }

    /**
     * Cancelling each animation fires onAnimationCancel, which removes that ring without
     * reposting. Removing pending messages then stops rings that have not started yet.
     */
    private fun clearCircles() {
        cancelled = true
        (0 until mLayoutCircle.childCount).forEach {
            mLayoutCircle.getChildAt(it)?.animate()?.cancel()
        }
        handler.removeCallbacksAndMessages(null)
        mLayoutCircle.removeAllViews()
    }
}
