package vn.com.cyretro.tms

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity

/** Job 1, first branch: the app starts from its launcher with no saved session and shows the intro. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun tearDown() = AppHost.reset()

    @Test
    fun startWithoutSessionShowsIntro() {
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the intro screen") { AppHost.top() is IntroActivity }
        assertTrue(AppHost.screenText(), AppHost.find(android.widget.TextView::class.java).isNotEmpty())
    }
}
