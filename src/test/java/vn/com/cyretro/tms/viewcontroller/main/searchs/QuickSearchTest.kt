/*
 * Opens quick search from the Overview toolbar, then searches for a task, a person and a tag,
 * checking each result list against the fake server's seed data. The search helper types into the
 * first text box, presses the keyboard's search key and waits for a new getFullSearchData call.
 * Picking a person or a tag must open a visible SearchResultFragment, found by resultShown. The
 * steps run in order, and the back press returns to the search box before the next search.
 */
package vn.com.cyretro.tms.viewcontroller.main.searchs

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.main.searchs.searchresult.SearchResultFragment

/** Job 83: quick search from the Overview toolbar, then the tasks of a person or a tag. */
class QuickSearchTest : AppTest() {

    private fun search(text: String) {
        val box = AppHost.find(EditText::class.java).first()
        box.setText(text)
        // Counts the calls made so far, so that only a request sent by this search ends the wait,
        // not one left from an earlier search.
        val before = server.calls.size
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        AppHost.await("the search for $text") { server.calls.drop(before).any { it.contains("getFullSearchData") } }
        // Gives the answered request time to show its results before the next check.
        AppHost.settle(500)
    }

    /**
     * Counts only a SearchResultFragment that is visible. The cast holds only while the search
     * screen is on top.
     */
    private fun resultShown() = (AppHost.top() as AloneFragmentActivity).supportFragmentManager.fragments.any { it is SearchResultFragment && it.isVisible }

    @Test
    fun job83_quickSearch() {
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.find(View::class.java) { it.id == R.id.ivOverviewSearch }.first().performClick()
        AppHost.await("the search screen") { AppHost.top() is AloneFragmentActivity }
        search("wireframe")
        AppHost.await("the task found") { AppHost.screenText().contains("Draft homepage wireframes") }

        search("Tran")
        AppHost.await("the person found") { AppHost.screenText().contains("Tran Thi Binh") }
        // Each search replaces the earlier list, so the task found by the first search is gone.
        assertFalse(AppHost.screenText().contains("Draft homepage wireframes"))
        AppHost.click("Tran Thi Binh")
        AppHost.await("her tasks") { resultShown() && called("getTaskByAssignID") && AppHost.screenText().contains("Draft homepage wireframes") }
        assertTrue(AppHost.screenText().contains("Book a venue for the launch event"))
        // Leaves the person's result page, so that the next search types into the search screen's
        // box again.
        AppHost.top().onBackPressed()
        AppHost.settle(500)

        search("Design")
        AppHost.click("Design")
        AppHost.await("the tag's tasks") { resultShown() && called("getTaskByTagID") && AppHost.screenText().contains("Write copy for the About page") }
        assertFalse(AppHost.screenText().contains("Prepare campaign budget"))
    }
}
