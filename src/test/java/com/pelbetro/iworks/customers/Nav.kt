package com.pelbetro.iworks.customers

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R

/** Home (company 1) -> Worktop tab -> the app grid tile with the given name. */
object Nav {
    /** A new app process for each test: the app's singleton (login token, user) does not outlive a test. */
    /** Like AppDriver.waitFor, but the looper's clock moves on too, so frames (layout passes of lists) run. */
    fun until(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        // The deadline runs on wall time, 10 seconds by default.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Advancing the looper's clock lets layout passes and posted work run between checks.
            AppDriver.runFor(20)
            if (condition()) return true
            Thread.sleep(20)
        }
        // One last check, so a condition met during the final sleep still counts.
        return condition()
    }

    fun freshApp() {
        com.pelbetro.iworks.manager.AppManager.getInstance().clearLogin()
    }

    fun openApp(name: String) {
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        // The result is not checked here. The next line dumps the screen and throws if the tile
        // never showed.
        until { findText(home.window.decorView, name) != null }
        val tile = findText(home.window.decorView, name) ?: run { AppDriver.dump(home.window.decorView); throw AssertionError("no tile $name") }
        clickUp(tile)
    }

    /** Taps the nearest clickable view holding the view (a list cell holding a text). */
    fun clickUp(v: View) {
        var cur: View? = v
        // Stops at the first ancestor with a click listener. If none has one, the view itself is
        // clicked.
        while (cur != null && !cur.hasOnClickListeners()) cur = cur.parent as? View
        (cur ?: v).performClick()
        AppDriver.settle(2)
    }

    fun findText(root: View, text: String): View? {
        // Both INVISIBLE and GONE subtrees are skipped, so hidden copies of a text never match.
        if (root.visibility != View.VISIBLE) return null
        if (root is TextView && root.text?.toString() == text) return root
        // Depth-first search, returning the first exact match in tree order.
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The view whose android:onClick names the handler (the layouts wire the screens' on...Click this way). */
    fun handlerView(root: View, handler: String): View? {
        if (root.visibility != View.VISIBLE) return null
        if (root.hasOnClickListeners()) {
            // getListenerInfo and mOnClickListener are hidden View members, reached only by
            // reflection.
            val info = View::class.java.getDeclaredMethod("getListenerInfo").apply { isAccessible = true }.invoke(root)
            val l = info.javaClass.getDeclaredField("mOnClickListener").apply { isAccessible = true }.get(info)
            // The listener android:onClick installs keeps the handler's name in mMethodName.
            // Listeners set in code lack that field, give null and never match.
            val name = l?.javaClass?.declaredFields?.firstOrNull { it.name == "mMethodName" }?.apply { isAccessible = true }?.get(l)
            if (name == handler) return root
        }
        if (root is ViewGroup) for (i in 0 until root.childCount) handlerView(root.getChildAt(i), handler)?.let { return it }
        return null
    }

    fun tap(activity: Activity, handler: String) {
        val v = handlerView(activity.window.decorView, handler) ?: throw AssertionError("no view for $handler on ${activity.javaClass.simpleName}")
        v.performClick()
        AppDriver.settle(2)
    }

    fun tapText(activity: Activity, text: String) {
        // Waits for the text, then looks it up again. After a timeout the lookup gives null, and
        // the screen is dumped before throwing.
        val v = until { findText(activity.window.decorView, text) != null }.let { findText(activity.window.decorView, text) }
                ?: run { AppDriver.dump(activity.window.decorView); throw AssertionError("no \"$text\" on ${activity.javaClass.simpleName}") }
        clickUp(v)
    }
}
