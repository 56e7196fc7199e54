package com.pelbetro.iworks

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * Drives the app as a user would under Robolectric: the stand-in server on loopback, ConfigManager's
 * LOCAL mode pointed at it, activities started the way the app starts them (each started intent is
 * followed), the main looper's clock run on, and the screen read back as text.
 */
object AppDriver {
    fun startServer(): StandInServer {
        // This must be set before the app reads its LOCAL host setting, which is why it comes
        // first.
        System.setProperty("iworks.local.host", "127.0.0.1")
        // Robolectric keeps static singletons from one test to the next: a new process starts logged out
        com.pelbetro.iworks.manager.AppManager.getInstance().clearLogin()
        // The caller owns the server and must stop it, as the tests do in their finally and @After
        // blocks.
        return StandInServer().start()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        // setup() runs create, start and resume, so the activity's first screen is already built
        // when returned.
        return controller.setup().get()
    }

    /** Runs the main looper's clock on by the given time (timers, animations, posted work). */
    fun runFor(millis: Long) {
        // This moves the looper's fake clock forward, so postDelayed timers fire without any real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Runs what is due now, waiting a little for answers from the server on other threads. */
    fun settle(rounds: Int = 20) {
        // Waits about 0.5 s of real time in all; answers that arrive later are missed, so use
        // waitFor for those.
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The activity the app started last (null when it started none), created and resumed. */
    fun next(): Activity? {
        // Taking the intent removes it from the queue, so each started activity is returned only
        // once.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return launch(cls, intent)
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on other threads). */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean): Boolean {
        // The timeout uses wall time, because server answers come on real threads, not on the
        // looper's clock.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        // Returns false on timeout instead of throwing; the caller decides whether that is a
        // failure.
        return condition()
    }

    /** Waits for the app to start an activity, then creates and resumes it. */
    fun <T : Activity> expect(cls: Class<T>, timeoutMs: Long = 10000): T {
        var started: Intent? = null
        // Takes the first intent not yet taken; if the app started some other activity first, the
        // check below fails.
        waitFor(timeoutMs) { started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; started != null }
        val intent = started ?: throw AssertionError("${cls.simpleName} was not started")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component?.className}, not ${cls.name}")
        return cls.cast(launch(cls, intent))!!
    }

    fun type(activity: Activity, id: Int, text: String) {
        // Sets the text directly: TextWatchers run, but no key events are sent.
        activity.findViewById<TextView>(id).text = text
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs only the work that is already due; answers from the server still need waitFor or
        // settle.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A later start: the agreement was accepted and the guide seen on the first one (S1). */
    fun afterFirstStart() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper(app)
        // These are the same two values that SplashTest's later-start case writes to skip the
        // agreement dialog and the guide.
        prefs.putPreference(app, com.pelbetro.iworks.storage.PreferenceKeys.guideShownKey, true)
        prefs.putPreference(app, com.pelbetro.iworks.storage.PreferenceKeys.guideValueKey, 1.0f)
    }

    /** From the app's start to the login screen (later start, no token). */
    fun startToLogin(): com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity {
        afterFirstStart()
        launch(com.pelbetro.iworks.mvvm.view.activity.SplashActivity::class.java)
        // 2.5 s of looper time: the same wait that SplashTest uses before a later start reaches
        // Login.
        runFor(2500)
        return expect(com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity::class.java)
    }

    /** From the app's start through the login screens (phone, password) to Home, as a user does. */
    fun startLoggedIn(phone: String = "13800000001", password: String = "abc12345"): com.pelbetro.iworks.mvvm.view.activity.HomeActivity {
        val login = startToLogin()
        type(login, R.id.mEtMobile, phone)
        click(login, R.id.mBtnNext)
        val pass = expect(com.pelbetro.iworks.mvvm.view.activity.login.PasswordActivity::class.java)
        type(pass, R.id.mEtPassword, password)
        click(pass, R.id.mBtnLogin)
        val home = expect(com.pelbetro.iworks.mvvm.view.activity.HomeActivity::class.java)
        // Lets Home's first requests get their answers before the screen is read.
        settle()
        return home
    }

    /**
     * A dialog that was already dismissed counts as none.
     */
    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The visible texts of a view tree, in order. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            // Hidden or gone subtrees are skipped entirely; blank texts are dropped below.
            if (v.visibility != View.VISIBLE) return
            (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { out.add(it) }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    /** Prints the visible views (type, id, text) of a window. */
    fun dump(root: View, indent: String = "") {
        if (root.visibility != View.VISIBLE) return
        // Generated ids have no resource entry, and looking one up throws; those views print
        // without an id.
        val id = if (root.id != View.NO_ID) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
        val text = (root as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id != null || text.isNotEmpty()) println("$indent${root.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        if (root is ViewGroup) for (i in 0 until root.childCount) dump(root.getChildAt(i), "$indent  ")
    }

    fun screenshot(root: View, name: String): File {
        // A view that was never laid out has width 0, and createBitmap rejects 0, so at least 1 ×
        // 1 is used.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The output folder comes from the screenshot.dir property and defaults to "target".
        val out = File(System.getProperty("screenshot.dir", "target"), "$name.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }
}
