package vn.com.cyretro.tms.host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import vn.com.cyretro.tms.SplashActivity
import java.io.File

/** Run by [StartMain] (not a test): the app from its launcher, as a user would start it. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreen {
    @Test
    fun start() {
        val args = (System.getProperty("start.args") ?: "").split(" ").filter { it.isNotBlank() }
        AppHost.launch(SplashActivity::class.java)
        AppHost.settle(3000)
        val login = args.indexOf("--login")
        if (login >= 0) {
            StartFlows.login(args.getOrElse(login + 1) { "an.nguyen@example.com" }, args.getOrElse(login + 2) { "Password1!" })
        }
        show()
    }

    private fun show() {
        val activity = AppHost.top()
        println("Screen: " + activity.javaClass.simpleName)
        println(AppHost.screenText())
        val out = File(System.getProperty("start.png") ?: "target/screen.png")
        AppHost.windows().lastOrNull()?.let { AppHost.png(it, out) }
        println("Picture of the screen: " + out.absolutePath)
    }
}
