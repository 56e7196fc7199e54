package com.pelbetro.iworks.messages

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import org.robolectric.Shadows.shadowOf

/** Helpers for the list screens of the messages area (rows in R.id.mLvDisplay, tapped by R.id.mLayoutContainer). */
object Screens {
    /**
     * AppDriver.startServer on a loopback address of this package's own (127.0.0.66), so that other
     * areas' suites running at the same time on this machine hold their own ports.
     */
    fun startServer(): standin.StandInServer {
        // A system property is global to the JVM, so it must be set before start() reads it, and
        // it stays set for later tests in the same run.
        System.setProperty("iworks.local.host", "127.0.0.66")
        return standin.StandInServer().start()
    }

    /** A later start begins logged out: the app's singleton outlives one test's application. */
    fun reset() {
        com.pelbetro.iworks.manager.AppManager.getInstance().clearLogin()
        // These two are cleared here along with the login, so nothing from an earlier test's
        // application is handed to the next one.
        com.pelbetro.iworks.manager.AppManager.getInstance().keyMaps = null
        com.pelbetro.iworks.manager.AppManager.getInstance().homeActivity = null
    }

    /**
     * A RecyclerView makes child views only for rows that fit its height. An exact 1080 x 6000 px
     * pass lets rows far down the list exist as children.
     */
    fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 6000)
    }

    fun list(activity: Activity, id: Int = R.id.mLvDisplay): RecyclerView = activity.findViewById(id)

    /** The rows on screen (laid out first), waiting until there are at least [min]. */
    fun rows(activity: Activity, min: Int = 1, id: Int = R.id.mLvDisplay): List<View> {
        // Layout runs again on every poll, because items that arrive later become children only
        // after another layout pass.
        AppDriver.waitFor { layout(list(activity, id)); list(activity, id).childCount >= min }
        val rv = list(activity, id)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** The row whose visible texts contain [text]. */
    fun row(activity: Activity, text: String, id: Int = R.id.mLvDisplay): View {
        // The match is a substring match on any text in the row. If nothing matches, the error
        // lists every row's texts, the adapter's item count, the layout manager and the height.
        AppDriver.waitFor { layout(list(activity, id)); rowsNow(activity, id).any { AppDriver.texts(it).any { t -> t.contains(text) } } }
        // When several rows contain the text, the first child in layout order wins.
        return rowsNow(activity, id).firstOrNull { AppDriver.texts(it).any { t -> t.contains(text) } }
            ?: throw AssertionError("no row with \"$text\" in ${rowsNow(activity, id).map { AppDriver.texts(it) }} (items ${list(activity, id).adapter?.itemCount}, ${list(activity, id).layoutManager}, h ${list(activity, id).height})")
    }

    /**
     * Unlike rows(), this neither waits nor lays out; it reads the children as they are now.
     */
    private fun rowsNow(activity: Activity, id: Int): List<View> {
        val rv = list(activity, id)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /**
     * If the row has no view with [id], the row itself is clicked. View.NO_ID never matches, so
     * passing it always clicks the row.
     */
    fun tap(row: View, id: Int = R.id.mLayoutContainer) {
        (row.findViewById<View>(id) ?: row).performClick()
        AppDriver.settle(2)
    }

    /** Finishes [child] (as Back does) and hands its result to [parent], which started it with [started]. */
    fun back(parent: Activity, child: Activity) {
        // The child's pending work runs first, so a result it sets a little later is in place
        // before finish().
        AppDriver.runFor(300)
        child.finish()
        val sc = shadowOf(child)
        // Robolectric does not deliver results to the parent by itself. receiveResult looks up the
        // request code by the child's intent, so the parent must have started the child with that
        // same intent.
        shadowOf(parent).receiveResult(child.intent, sc.resultCode, sc.resultIntent)
        AppDriver.settle(2)
    }

    /** A view whose android:onClick names [handler] (the layouts wire their taps so). */
    fun byHandler(root: View, handler: String): View? {
        // View has no public getter for its click listener, so the private fields are read. Any
        // reflection failure yields null, and that view is skipped.
        if (root.hasOnClickListeners()) {
            val info = runCatching {
                val f = View::class.java.getDeclaredField("mListenerInfo"); f.isAccessible = true
                val li = f.get(root)
                val g = li.javaClass.getDeclaredField("mOnClickListener"); g.isAccessible = true
                g.get(li)
            }.getOrNull()
            // android:onClick is wired through a private listener class, so it is matched by class
            // name. Its mMethodName field holds the handler name from the layout.
            if (info != null && info.javaClass.name.contains("DeclaredOnClickListener")) {
                val m = info.javaClass.getDeclaredField("mMethodName"); m.isAccessible = true
                if (m.get(info) == handler) return root
            }
        }
        // The search is depth-first in child order: a view comes before its children, and the
        // first match found is returned.
        if (root is ViewGroup) for (i in 0 until root.childCount) byHandler(root.getChildAt(i), handler)?.let { return it }
        return null
    }

    /** Taps the view that the layout wires to [handler]. */
    fun tapHandler(activity: Activity, handler: String) {
        val v = byHandler(activity.window.decorView, handler) ?: throw AssertionError("no view wired to $handler")
        v.performClick()
        AppDriver.settle(2)
    }

    /**
     * Only peeks: the intent is not consumed, so repeated calls return the same next activity.
     */
    fun started(): Intent? = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity()
}
