/*
 * Runs the launch screen. It hides the system bars, asks for agreement through AgreementDialog
 * when guideShownKey is not already true, and then waits two seconds on a CountDownTimer before
 * choosing a route. If the stored guide value is below guideValue, onFinish plays the showGuide
 * intro and waits for onGuideEnterClick, which stores the value and runs playGuideOut, ending on
 * LoginActivity. Otherwise the stored login token decides between LoginActivity and HomeActivity.
 * The timer is shared by initData, the dialog's listeners and onDestroy, and guideEntered keeps
 * the exit animation to one run.
 */
package com.pelbetro.iworks.mvvm.view.activity

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import com.alnonor.frame.extend.DimensionUtils
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.mvvm.view.activity.base.BaseActivity
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.mvvm.view.dialog.AgreementDialog
import com.pelbetro.iworks.storage.Constants
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_splash

    // Set by the first onGuideEnterClick so that later taps don't start playGuideOut again; it is
    // never reset in this activity.
    private var guideEntered = false
    // Held so that both dialog listeners can dismiss it; stays null when the agreement was already
    // accepted and the dialog is never built.
    private var dialog: AgreementDialog? = null

    // The guide is played while the stored value is lower than this one
    private val guideValue = 1.0f

    override fun initView() {

    }

    // Starts the flow. Declining through the first listener closes the splash; accepting through
    // the second persists guideShownKey as true, so the next launch goes straight to the timer.
    override fun initData() {
        val decorView = window.decorView
        // Lays content out behind the status and navigation bars and hides both; IMMERSIVE keeps
        // them hidden until the user swipes from an edge.
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE

        // Falls back to false both when the key was never written and when no preference helper is
        // returned, so in either case the dialog is shown.
        var isGuideShown: Boolean = DimensionUtils.getPreferenceHelper(this)?.getPreference(
            mContext,
            Constants.PreferenceKeys.guideShownKey, false
        ) ?: false

        // Agreement already accepted: the return skips building the dialog.
        if (isGuideShown) {
            timer.start()
            return
        }
        dialog = AgreementDialog(mContext, View.OnClickListener {
            dialog?.dismiss()
            finish()
        }, View.OnClickListener {
            dialog?.dismiss()
            DimensionUtils.getPreferenceHelper(this)?.putPreference(
                mContext, Constants.PreferenceKeys.guideShownKey,
                true
            )
            // Starting the timer only here means that, on a first launch, nothing routes onward
            // until the user accepts.
            timer.start()
        })
        dialog?.show()
    }

    override fun getStatusBarColorRes() = 0


    // Calls onFinish once, 2000 ms after start(); onTick runs every 1000 ms and does nothing, so
    // this acts as a plain delay that onDestroy can cancel.
    private val timer = object : CountDownTimer(2000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            // Defaults to 0.0 when nothing is stored or no helper exists. For example, on a first
            // run 1.0 > 0.0, so the guide plays; once onGuideEnterClick has stored 1.0, 1.0 > 1.0
            // is false and routing continues below.
            var guideValueCache: Float =
                DimensionUtils.getPreferenceHelper(this@SplashActivity)?.getPreference(
                    mContext, Constants.PreferenceKeys.guideValueKey, 0.0F
                ) ?: 0.0F
            if (guideValue > guideValueCache) {
                showGuide()
                // The activity stays open; leaving is then handled by onGuideEnterClick and
                // playGuideOut.
                return
            }
            //是否进行登录验证
            var token = AppManager.getInstance().loginToken
            // A null or empty token leads to login; any other value opens HomeActivity directly.
            if (token.isNullOrEmpty()) {
                LoginActivity.startLogin(mActivity)
            } else {
                HomeActivity.start(mActivity)
            }
            // Called right after starting the next activity, so the fade pair replaces the default
            // transition.
            overridePendingTransition(R.anim.acitivity_fade_in, R.anim.acitivity_fade_out)
            finish()
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling keeps a pending onFinish from starting another activity after this one is
        // destroyed.
        timer?.cancel()
    }

    // Writes guideValue before the re-entry check, so every tap stores it and the next launch
    // skips the guide; only the first tap animates out.
    fun onGuideEnterClick(v: View) {
        DimensionUtils.getPreferenceHelper(this)?.putPreference(
            mContext,
            Constants.PreferenceKeys.guideValueKey,
            guideValue
        )

        if (guideEntered) return
        guideEntered = true
        playGuideOut()
    }

    // Plays the guide intro animation
    private fun showGuide() {
        // Phase one, 500 ms: the background goes from white to blue while mLayoutContainer fades
        // out.
        var animator = ObjectAnimator.ofInt(
            mVBackground,
            "backgroundColor",
            DimensionUtils.getColor(this, R.color.white),
            DimensionUtils.getColor(this, R.color.color_blue)
        )
        // ArgbEvaluator interpolates each colour channel separately; plain int interpolation of
        // the packed ARGB values would pass through unrelated colours.
        animator.setEvaluator(ArgbEvaluator())
        animator.duration = 500

        val alphaAnimator = ObjectAnimator.ofFloat(mLayoutContainer, "alpha", 1.0f, 0.0f)
        alphaAnimator.duration = 500

        // mIvGuide1 rises 40 px while fading in; it is made visible at the start so the fade from
        // alpha 0 shows.
        val ivGuideTranslate1 = ObjectAnimator.ofFloat(mIvGuide1, "translationY", 0f, -40f)
        val ivGuideAlpha1 = ObjectAnimator.ofFloat(mIvGuide1, "alpha", 0f, 1f)
        var guideAnimator1 = AnimatorSet()
        guideAnimator1.duration = 500
        guideAnimator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                mIvGuide1.visibility = View.VISIBLE
            }
        })
        guideAnimator1.playTogether(ivGuideTranslate1, ivGuideAlpha1)

        val ivGuideTranslate2 = ObjectAnimator.ofFloat(mIvGuide2, "translationY", 0f, -40f)
        val ivGuideAlpha2 = ObjectAnimator.ofFloat(mIvGuide2, "alpha", 0f, 1f)
        var guideAnimator2 = AnimatorSet()
        guideAnimator2.duration = 500
        // This 200 ms delay makes the second image trail the first: in the phase starting at 500
        // ms, the first image runs 500–1000 ms and the second 700–1200 ms.
        guideAnimator2.startDelay = 200

        guideAnimator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                // Makes the image visible and shifts the text 200 ms after this set reports its
                // start, matching its start delay; Handler() binds to the calling thread's looper.
                Handler().postDelayed({
                    mIvGuide2.visibility = View.VISIBLE
                    // Moves mLayoutGuideText to the same -40 offset the images end at, in one jump
                    // rather than animated.
                    mLayoutGuideText.translationY = (-40).toFloat()
                }, 200)
            }
        })

        guideAnimator2.play(ivGuideTranslate2).with(ivGuideAlpha2)

        val guideContainerAlphaAnimator =
            ObjectAnimator.ofFloat(mLayoutGuide, "alpha", 0f, 1f)
        guideContainerAlphaAnimator.duration = 500
        guideContainerAlphaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {
                mLayoutGuide.visibility = View.VISIBLE
            }
        })

        // The container fade starts only after both image sets finish, that is, after the later
        // one at 200 + 500 = 700 ms into this phase.
        var guideAnimatorSet = AnimatorSet()
        guideAnimatorSet.play(guideAnimator1).with(guideAnimator2).before(
            guideContainerAlphaAnimator
        )

        var animatorSet = AnimatorSet()
        // Phase two waits for phase one, so with the timings above the whole intro lasts 500 + 700
        // + 500 = 1700 ms.
        animatorSet.play(animator).with(alphaAnimator).before(guideAnimatorSet)
        animatorSet.start()
    }

    // Reverses the intro. Both images rise another 40 px to -80 while fading out, together with
    // the guide container fade, over 500 ms; then the background goes from blue back to white over
    // 500 ms.
    private fun playGuideOut() {
        var animator = ObjectAnimator.ofInt(
            mVBackground,
            "backgroundColor",
            DimensionUtils.getColor(this, R.color.color_blue),
            DimensionUtils.getColor(this, R.color.white)
        )
        animator.setEvaluator(ArgbEvaluator())
        animator.duration = 500

        val ivGuideTranslate1 = ObjectAnimator.ofFloat(mIvGuide1, "translationY", -40f, -80f)
        val ivGuideAlpha1 = ObjectAnimator.ofFloat(mIvGuide1, "alpha", 1f, 0f)
        var guideAnimator1 = AnimatorSet()
        guideAnimator1.duration = 500
        guideAnimator1.playTogether(ivGuideTranslate1, ivGuideAlpha1)

        val ivGuideTranslate2 = ObjectAnimator.ofFloat(mIvGuide2, "translationY", -40f, -80f)
        val ivGuideAlpha2 = ObjectAnimator.ofFloat(mIvGuide2, "alpha", 1f, 0f)
        var guideAnimator2 = AnimatorSet()
        guideAnimator2.duration = 500
        guideAnimator2.play(ivGuideTranslate2).with(ivGuideAlpha2)

        val guideContainerAlphaAnimator =
            ObjectAnimator.ofFloat(mLayoutGuide, "alpha", 1f, 0f)
        guideContainerAlphaAnimator.duration = 500

        var guideAnimatorSet = AnimatorSet()
        guideAnimatorSet.play(guideAnimator1).with(guideAnimator2).with(
            guideContainerAlphaAnimator
        )

        var animatorSet = AnimatorSet()
        // The colour change starts only after the guide parts have faded, so the background turns
        // white again only once the guide is gone.
        animatorSet.play(guideAnimatorSet).before(animator)
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            // Runs after both phases, about 1000 ms in; this path always opens LoginActivity and
            // does not check the stored token.
            override fun onAnimationEnd(animation: Animator) {
                LoginActivity.startLogin(mActivity)
                overridePendingTransition(R.anim.acitivity_fade_in, R.anim.acitivity_fade_out)
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        })
        animatorSet.start()
    }
}
