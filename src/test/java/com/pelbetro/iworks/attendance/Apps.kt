package com.pelbetro.iworks.attendance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelbetro.iworks.AppDriver
import com.pelbetro.iworks.R
import com.pelbetro.iworks.manager.AppManager

/** Helpers of this package: the worktop's app grid, views by text, list rows. */
object Apps {
    /** Home -> Worktop tab -> the app grid tile named [name] (all apps list); returns the started activity. */
    fun <T : Activity> open(name: String, cls: Class<T>): T {
        // The app's singletons outlive one test's application: each test starts logged out.
        AppManager.getInstance().clearLogin()
        // This would otherwise still point at an earlier test's Home.
        AppManager.getInstance().homeActivity = null
        val home = AppDriver.startLoggedIn()
        AppDriver.click(home, R.id.mLayoutWorktop)
        // The grid fills only after the server answers, so wait until the tile's row exists.
        AppDriver.waitFor { home.findViewById<RecyclerView>(R.id.mLvAll)?.let { row(it, name) } != null }
        val grid = home.findViewById<RecyclerView>(R.id.mLvAll)
        row(grid, name)!!.performClick()
        return AppDriver.expect(cls)
    }

    /** The list row (direct child of the RecyclerView) that shows [text]. */
    fun row(list: RecyclerView, text: String): View? {
        // A RecyclerView creates its rows only during layout, so the tree is laid out before
        // searching.
        layout(list)
        // Returns the direct child, because the row's click listener sits on it, not on the inner
        // TextView.
        for (i in 0 until list.childCount) if (find(list.getChildAt(i), text) != null) return list.getChildAt(i)
        return null
    }

    /** Lays a view tree out at a phone's size so lists create their rows. */
    fun layout(v: View) {
        val root = v.rootView
        // An exact 1080 × 1920 px screen; lists create rows only for what fits in that area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /** The first visible TextView under [root] whose text is [text]. */
    fun find(root: View, text: String): TextView? {
        if (root.visibility != View.VISIBLE) return null
        // The text must match exactly; a partial match does not count.
        if (root is TextView && root.text?.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    fun tap(activity: Activity, text: String) {
        val v = find(activity.window.decorView, text) ?: throw AssertionError("no \"$text\" on screen: " + AppDriver.texts(activity.window.decorView))
        var target: View = v
        // Climbs to the nearest clickable ancestor; if there is none, the top view is clicked and
        // may ignore it.
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        // Only about 50 ms of waiting; checks that depend on the server must use waitFor.
        AppDriver.settle(2)
    }
}
