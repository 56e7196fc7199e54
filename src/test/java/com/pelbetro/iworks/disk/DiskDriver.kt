package com.pelbetro.iworks.disk

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager
import com.pelbetro.iworks.manager.FolderFileManager
import org.greenrobot.eventbus.EventBus
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Helpers of the network disk and classroom tests: finding views by their text and tapping them. */
object DiskDriver {
    /** The first visible TextView (in tree order) whose text is exactly the given one. */
    fun find(root: View, text: String): TextView? {
        // Same search as Nav.findText, but typed as TextView.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps a view, or the nearest ancestor that listens for taps. */
    fun tap(view: View) {
        var v: View? = view
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: throw AssertionError("nothing to tap at $view")).performClick()
        // Running the main looper to idle lets the work the click posted finish before the caller
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for a text on a screen and taps it. */
    fun tapText(root: View, text: String) {
        // The wait's result is not checked. The next line throws with the screen's texts if the
        // text never showed.
        AppDriver.waitFor { find(root, text) != null }
        tap(find(root, text) ?: throw AssertionError("\"$text\" not shown: ${AppDriver.texts(root)}"))
    }

    /** A later start begins logged out, with no uploads under way: the app's singletons outlive one test's application. */
    fun reset() {
        AppManager.getInstance().clearLogin()
        AppManager.getInstance().keyMaps = null
        AppManager.getInstance().homeActivity = null
        // Sets the static instance to null by reflection, so the manager's upload state from an
        // earlier test is not reused.
        FolderFileManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        screens.clear()
    }

    /** The screens a test opened, newest last (printed when a test ends). */
    val screens = mutableListOf<Activity>()

    /**
     * Every screen opened is kept for the dump and the EventBus unregistering at the end of the
     * test.
     */
    fun <T : Activity> expect(cls: Class<T>): T = AppDriver.expect(cls).also { screens.add(it) }

    fun dumpScreens() {
        for (a in screens) {
            println("== ${a.javaClass.simpleName}${if (a.isFinishing) " (finishing)" else ""}")
            AppDriver.dump(a.window.decorView)
        }
        AppDriver.latestDialog()?.let { println("== dialog"); AppDriver.dump(it.window!!.decorView) }
        // The activities stay subscribed to the app-wide EventBus after the test (nothing destroys them):
        // an old Home would answer the next test's upload events too.
        for (a in screens + homes) if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a)
        // The object outlives a test, so both lists are emptied for the next one.
        screens.clear()
        homes.clear()
    }

    /**
     * Home screens are kept apart from screens: they are unregistered from EventBus but not
     * dumped.
     */
    private val homes = mutableListOf<Activity>()

    /** From the app's start (company 1) through Home's worktop tab to the app tile of that name. */
    fun <T : Activity> openApp(name: String, cls: Class<T>): T {
        val home = AppDriver.startLoggedIn()
        homes.add(home)
        AppDriver.click(home, R.id.mLayoutWorktop)
        tapText(home.window.decorView, name)
        return expect(cls)
    }

    /** The text of the latest toast (ToastHelper shows its text in a custom view). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_tv)?.text?.toString()
}
