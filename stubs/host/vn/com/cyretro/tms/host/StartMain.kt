package vn.com.cyretro.tms.host

import org.junit.runner.JUnitCore
import vn.com.cyretro.tms.stubserver.StubServer
import kotlin.system.exitProcess

/**
 * The start command (README): starts the stand-in server on this machine, points the app at it
 * (setting tms.baseUrl) and runs [StartScreen], which launches the launcher activity under
 * Robolectric, prints what the screen shows and writes a PNG of it.
 * Options (-Dstart.args="..."): `--login <user> <password>` logs in through the screens.
 */
object StartMain {
    @JvmStatic
    fun main(args: Array<String>) {
        val server = StubServer().start()
        System.setProperty("tms.baseUrl", server.baseUrl)
        println("Stand-in server: " + server.baseUrl)
        val result = JUnitCore.runClasses(StartScreen::class.java)
        result.failures.forEach { println(it.trace) }
        server.stop()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
