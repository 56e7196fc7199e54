package com.pelbetro.iworks

import android.view.View
import com.alnonor.frame.extend.DimensionUtils.getPreferenceHelper
import com.pelbetro.iworks.mvvm.view.activity.SplashActivity
import com.pelbetro.iworks.mvvm.view.activity.login.LoginActivity
import com.pelbetro.iworks.storage.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** S1: cold start — agreement dialog, guide, then Login (no token). */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = AppDriver.startServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun s1_firstStartAcceptsAgreementThenGuideLeadsToLogin() {
        val splash = AppDriver.launch(SplashActivity::class.java)
        val dialog = AppDriver.latestDialog()
        assertNotNull("agreement dialog on first start", dialog)
        // mBtnRight accepts: the dialog must close and guideShownKey must be stored as true.
        dialog!!.findViewById<View>(R.id.mBtnRight).performClick()
        assertFalse(dialog.isShowing)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(true, getPreferenceHelper(app).getPreference(app, Constants.PreferenceKeys.guideShownKey, false))
        // Runs the splash timers on; the guide is still showing, so no activity has been started
        // yet.
        AppDriver.runFor(3000)
        assertNull("the guide plays before login", AppDriver.next())
        splash.onGuideEnterClick(splash.window.decorView)
        AppDriver.runFor(3000)
        assertEquals(LoginActivity::class.java, AppDriver.next()!!.javaClass)
    }

    @Test
    fun s1_decliningTheAgreementClosesTheAppAndAsksAgainNextTime() {
        val splash = AppDriver.launch(SplashActivity::class.java)
        // mBtnLeft declines: the splash finishes and nothing marks the agreement as accepted, so
        // the next launch asks again.
        AppDriver.latestDialog()!!.findViewById<View>(R.id.mBtnLeft).performClick()
        assertTrue(splash.isFinishing)
        AppDriver.launch(SplashActivity::class.java)
        assertNotNull(AppDriver.latestDialog())
    }

    @Test
    fun s1_laterStartGoesStraightToLogin() {
        val app = RuntimeEnvironment.getApplication()
        // The same two values AppDriver.afterFirstStart writes: agreement accepted and guide seen.
        getPreferenceHelper(app).putPreference(app, Constants.PreferenceKeys.guideShownKey, true)
        getPreferenceHelper(app).putPreference(app, Constants.PreferenceKeys.guideValueKey, 1.0f)
        AppDriver.launch(SplashActivity::class.java)
        assertNull(AppDriver.latestDialog())
        // On a later start Login must be started within 2500 ms of looper time, with no guide in
        // between.
        AppDriver.runFor(2500)
        assertEquals(LoginActivity::class.java, AppDriver.next()!!.javaClass)
    }
}
