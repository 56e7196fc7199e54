package com.pelbetro.iworks.home

import android.app.Activity
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** Helpers for the home area's tests: taps on list rows by their text, the Me drawer, the app's exit. */
object HomeDriver {
    /** A later start begins logged out: the app's singleton outlives one test's application. */
    fun reset() {
        // The app's singleton outlives each test's application, so login, key maps and the home
        // screen reference are cleared by hand.
        AppManager.getInstance().clearLogin()
        AppManager.getInstance().keyMaps = null
        AppManager.getInstance().homeActivity = null
    }

    fun find(root: View, text: String): TextView? {
        // A hidden view hides its whole subtree, so text inside it never counts. The first match
        // in child order wins.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun shown(activity: Activity, text: String) = find(activity.window.decorView, text) != null

    /** The row (the nearest ancestor that takes taps) holding the text. */
    fun row(root: View, text: String): View {
        var v: View? = find(root, text) ?: throw AssertionError("\"$text\" not shown; shown: ${AppDriver.texts(root)}")
        // The text view itself counts when it has a listener. Otherwise the walk climbs until an
        // ancestor has one.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        return v ?: throw AssertionError("\"$text\" does not take taps")
    }

    fun clickText(root: View, text: String) {
        row(root, text).performClick()
        // Runs the work that the tap posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun meView(home: FragmentActivity): View = home.supportFragmentManager.findFragmentById(R.id.mFlMenuContent)!!.view!!

    /**
     * A type of its own, so a caught exit is told apart from any other SecurityException.
     */
    private class Exit : SecurityException()

    /** Runs the action and tells whether it ended the process (System.exit), which is stopped here. */
    @Suppress("DEPRECATION")
    fun exits(action: () -> Unit): Boolean {
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            // Everything but exiting stays allowed while this manager is installed.
            override fun checkPermission(perm: Permission?) {}
            // System.exit throws here instead of ending the process.
            override fun checkExit(status: Int) = throw Exit()
        })
        try {
            action()
            // The action ended without calling System.exit. Any other exception passes through to
            // the caller.
            return false
        } catch (e: Exit) {
            return true
        } finally {
            // The previous manager comes back even when the action throws.
            System.setSecurityManager(old)
        }
    }
}

/** Picks rows in a chooser the caller started for a result, and hands the result back to the caller. */
fun HomeDriver.pick(caller: Activity, cls: Class<out Activity>, vararg texts: String) {
    val chooser = AppDriver.expect(cls)
    for (text in texts) {
        // The wait's result is ignored; if the text never shows, clickText fails with the texts
        // that are shown.
        AppDriver.waitFor { find(chooser.window.decorView, text) != null }
        clickText(chooser.window.decorView, text)
        // Gives the chooser time to move to its next level, such as city after province.
        AppDriver.runFor(300)
    }
    val result = shadowOf(chooser)
    // After the last pick the chooser must have finished itself.
    if (!chooser.isFinishing) throw AssertionError("${cls.simpleName} did not close")
    // Robolectric does not deliver results, so the chooser's result code and intent are passed to
    // the caller here.
    shadowOf(caller).receiveResult(chooser.intent, result.resultCode, result.resultIntent)
}

/** Waits until the activity shows the text; the failure names what it shows and the last toast. */
fun HomeDriver.waitShown(activity: Activity, text: String) {
    if (!AppDriver.waitFor { shown(activity, text) }) {
        throw AssertionError("\"$text\" not shown; shown: ${AppDriver.texts(activity.window.decorView)}; toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
    }
}

/** Lets the app draw frames so that settling views (the drawer's slide) run on. */
fun HomeDriver.frames(activity: Activity, count: Int = 40) {
    val root = activity.window.decorView
    // Bitmap.createBitmap rejects a zero width or height, so a view not yet measured still gets a
    // 1x1 canvas.
    val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), android.graphics.Bitmap.Config.ARGB_8888))
    repeat(count) {
        // 16 ms per frame: the default 40 frames cover about 640 ms.
        AppDriver.runFor(16)
        root.draw(canvas)
    }
}
