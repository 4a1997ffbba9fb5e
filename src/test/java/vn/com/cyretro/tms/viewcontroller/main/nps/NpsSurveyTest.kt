/*
 * Drives the NPS survey from MainActivity's rating button against the stub server. It closes the
 * survey once and waits for the stored cancel count to rise, then reopens it, picks 9 and sends.
 * The helpers look up the user's state record again on each call, so the awaits see the server's
 * writes.
 */
package vn.com.cyretro.tms.viewcontroller.main.nps

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity

/** Job 18: the NPS survey from the Overview's rating button: shown, cancelled, then answered. */
class NpsSurveyTest : AppTest() {

    /**
     * Picks the npsStates record whose userID is An's; first() throws if the server holds none.
     */
    private fun state() = server.store.all("npsStates").first { it.get("userID").asString == server.store.user("an.nguyen@example.com")!!.userID }

    /**
     * When several shown views share the id, the last one found is used.
     */
    private fun view(id: Int): View = AppHost.find(View::class.java) { it.id == id }.last()

    private fun openSurvey() {
        view(R.id.ivRating).performClick()
        AppHost.await("the survey") { AppHost.screenText().contains("Extremely likely") }
    }

    @Test
    fun job18_surveyCancelledThenAnswered() {
        signIn()
        // Once cancelled, never answered: the Overview offers the survey again.
        state().addProperty("CancelCount", 1)
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the rating button") { AppHost.find(View::class.java) { it.id == R.id.ivRating }.isNotEmpty() }

        openSurvey()
        view(R.id.ivClose).performClick()
        // The close button adds one to the count seeded above, 1 to 2.
        AppHost.await("the cancel recorded") { state().get("CancelCount").asInt == 2 }

        openSurvey()
        view(R.id.ctvNumber9).performClick()
        AppHost.settle(300)
        AppHost.click("Send")
        AppHost.await("the answer recorded") { state().has("FinishTime") }
        assertEquals("5a000000-0000-4000-8000-000000000001", state().get("SurveyID").asString)
        // Result is stored as a JSON string, so the chosen score is checked as a substring.
        assertTrue(state().get("Result").asString.contains("\"Answer\":\"9\""))
        assertTrue(AppHost.screenText().contains("Thank you!"))
    }
}
