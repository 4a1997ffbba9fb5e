package vn.com.cyretro.tms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.DateTimeUtils
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity

/** Job 1: start and resume the session from the launcher. */
class StartTest : AppTest() {
    @Test
    fun startWithoutSessionShowsIntro() {
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the intro screen") { AppHost.top() is IntroActivity }
        assertTrue(AppHost.screenText().contains("Sign in"))
        // No sibling app shares a saved login: no suggested accounts.
        assertEquals(1, AppHost.windows().size)
    }

    @Test
    fun startWithSavedSessionOpensMain() {
        signIn()
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the main screen") { AppHost.top() is MainActivity }
        // Main loads the session's context and, as on every resume, runs the licence check.
        AppHost.await("user info and the licence check") { called("user/user-info") && called("license/checklicensesubscription") }
        assertTrue(AppHost.screenText(), AppHost.screenText().contains("No access to Tasks"))
        assertFalse(called("account/refreshamistoken"))
    }

    @Test
    fun startWithExpiredSessionRenewsItFirst() {
        signIn()
        val old = server.store.sessions.values.single()
        // Signed in a day ago: the token (a day long, less the 30 minutes' margin) has run out.
        val dayAgo = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DAY_OF_MONTH, -1) }.time
        AppPreferences.setString("CACHE_LAST_TIME_LOGIN", DateTimeUtils.convertServerTime(dayAgo, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"))
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the main screen") { AppHost.top() is MainActivity }
        assertTrue(called("account/refreshamistoken"))
        assertFalse(server.store.sessions.containsKey(old.id))
        assertEquals(server.store.sessions.values.single().id, AppPreferences.getStringDecrypt("COOKIE"))
    }
}
