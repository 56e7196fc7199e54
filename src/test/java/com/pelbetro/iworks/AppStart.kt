package com.pelbetro.iworks

import android.app.Activity
import com.pelbetro.iworks.mvvm.view.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start (not a test: the name is outside Surefire's *Test pattern): `mvn -q test -Dtest=AppStart`.
 * Starts the stand-in server, lets Robolectric create BaseApplication from the manifest, launches
 * SplashActivity and lets its timers run; on a first start it accepts the agreement and enters through
 * the guide as a user would; then prints the visible screen and writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val server = AppDriver.startServer()
        try {
            var screen: Activity = AppDriver.launch(SplashActivity::class.java)
            // The agreement dialog appears only on a first start; on later starts this step is
            // skipped.
            AppDriver.latestDialog()?.let { dialog ->
                println("== agreement dialog")
                AppDriver.dump(dialog.window!!.decorView)
                dialog.findViewById<android.view.View>(R.id.mBtnRight).performClick()
            }
            AppDriver.runFor(3000)
            // A splash that has not finished is still waiting on the guide, so the guide is
            // entered as a user would.
            if (!screen.isFinishing) {
                (screen as SplashActivity).onGuideEnterClick(screen.window.decorView)
                AppDriver.runFor(3000)
            }
            // When no activity was started, the splash itself is printed and captured.
            AppDriver.next()?.let { screen = it }
            AppDriver.settle()
            println("== ${screen.javaClass.simpleName}")
            AppDriver.dump(screen.window.decorView)
            println("screenshot: " + AppDriver.screenshot(screen.window.decorView, "app-start").absolutePath)
        } finally {
            // The server stops even when a step throws.
            server.stop()
        }
    }
}
