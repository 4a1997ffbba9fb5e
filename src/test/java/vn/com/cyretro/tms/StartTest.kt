package vn.com.cyretro.tms

import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity

/** Job 1: start and resume the session from the launcher. */
class StartTest : AppTest() {
    @Test
    fun startWithoutSessionShowsIntro() {
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the intro screen") { AppHost.top() is IntroActivity }
        assertTrue(AppHost.screenText().contains("Sign in"))
    }

    @Test
    fun startWithSavedSessionOpensMain() {
        signIn()
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the main screen") { AppHost.top() is MainActivity }
        // Main loads the session's context and, as on every resume, runs the licence check.
        AppHost.await("user info and the licence check") { called("user/user-info") && called("license/checklicensesubscription") }
        assertTrue(AppHost.screenText(), AppHost.screenText().contains("No access to Tasks"))
    }
}
