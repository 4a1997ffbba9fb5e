/*
 * Exercises the approval requests of a task through its screens and checks the outcome in the fake
 * server's taskApprovals records, one record per level. The helpers read those records sorted by
 * Level, wait until a fragment of a given type is resumed on the top activity, pick members in the
 * approver dialog, and open the waiting level's approval screen from the task detail. Some tests
 * edit the seeded records in place first, so the app loads that state when the task opens;
 * server.refused makes one endpoint answer with a failure status.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.DetailTestBase
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.addandedit.ApprovalAddAndEditFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.ApprovalDetailFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.detail.dialogs.DialogChooseApprovalDetail
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.approvals.list.ApprovalListFragment

/**
 * Jobs 56–58: approval requests of a task. Seed: task 6 waits at level 1 on Nguyen Van An, then
 * level 2 on Pham Quoc Dung; task 7 (sent by An) waits on Tran Thi Binh.
 */
class ApprovalTest : DetailTestBase() {

    /**
     * Filtering by TaskID keeps other tasks' requests out, and sorting by Level puts level 1 at
     * index 0, which the tests rely on when they index or destructure the list.
     */
    private fun levels(taskID: Int): List<JsonObject> = server.store.all("taskApprovals")
        .filter { it.get("TaskID")?.asInt == taskID }.sortedBy { it.get("Level").asInt }

    /**
     * The tests read each level's own state from Status and the whole request's state from
     * TaskApprovalStatus.
     */
    private fun status(a: JsonObject) = a.get("Status").asInt

    /**
     * Approver names come from the level's DetailTaskApprovalUsers array and are compared by
     * fullName.
     */
    private fun approvers(a: JsonObject) = a.getAsJsonArray("DetailTaskApprovalUsers").map { it.asJsonObject.get("fullName").asString }

    /**
     * Waits until the top activity is a FragmentActivity holding a resumed fragment of type T;
     * reified lets the is-check use T at run time.
     */
    private inline fun <reified T> on(what: String) = AppHost.await(what) {
        (AppHost.top() as? androidx.fragment.app.FragmentActivity)?.supportFragmentManager?.fragments?.any { it is T && it.isResumed } == true
    }

    /** Picks [names] in the member dialog that choosing approvers opens. */
    private fun pick(vararg names: String) {
        // Waits until every name is on screen before clicking, so no click lands on a list that
        // has not loaded yet; Done then confirms the choice.
        AppHost.await("the members") { names.all { n -> AppHost.find(android.widget.TextView::class.java) { it.text.toString() == n }.isNotEmpty() } }
        names.forEach { AppHost.click(it) }
        AppHost.click("Done")
    }

    /** From the task detail's approval block to the waiting level's approval screen. */
    private fun openWaitingApproval(taskID: Int) {
        openTask(taskID)
        // The approval block on the detail leads to the approval screen of the level that is
        // waiting.
        tap(R.id.clApprovalDetail)
        on<ApprovalDetailFragment>("the approval screen")
        // The requester text filling in shows the approval itself has loaded, not just that the
        // fragment is resumed.
        AppHost.await("the approval loaded") { view<android.widget.TextView>(R.id.tvRequester).text.isNotEmpty() }
    }

    /**
     * Taps accept or decline by id, writes the comment in the box that opens and confirms; an
     * empty comment is also accepted, as the last test shows.
     */
    private fun confirm(id: Int, comment: String) {
        tap(id)
        view<EditText>(R.id.edtComment).setText(comment)
        tap(R.id.tvConfirm)
    }

    @Test
    fun job56RequestApprovalByLevels() {
        openTask(2)
        menu("Request approval")
        on<ApprovalAddAndEditFragment>("the request form")
        type(R.id.edDescription, "Please check the copy.")
        // The switch turns on several levels; tvAddLevel then appends a second row to rvLevel.
        tap(R.id.swMultiApproval)
        assertTrue(view<SwitchCompat>(R.id.swMultiApproval).isChecked)
        val rv = view<RecyclerView>(R.id.rvLevel)
        // Level rows are reached by position, so child 0 is level 1; tapping one opens the member
        // dialog.
        rv.getChildAt(0).performClick()
        pick("Tran Thi Binh")
        tap(R.id.tvAddLevel)
        // Settling lets the list lay out the new row before child 1 is read.
        AppHost.settle(300)
        rv.getChildAt(1).performClick()
        pick("Nguyen Van An")
        // The newline between label and name checks that An sits under the second level, not the
        // first.
        assertTrue(screen(), screen().contains("Level 2\nNguyen Van An"))
        tap(R.id.tvSave)
        AppHost.await("both levels stored") { levels(2).size == 2 }
        val (one, two) = levels(2)
        assertEquals(listOf("Tran Thi Binh"), approvers(one))
        assertEquals(listOf("Nguyen Van An"), approvers(two))
        // The request waits at its first level.
        assertEquals(listOf(2, 1), listOf(status(one), status(two)))
        assertEquals("Please check the copy.", one.get("Description").asString)
        // Saving the request returns to the task detail's wrapper activity.
        AppHost.await("back on the detail") { AppHost.top() is vn.com.cyretro.tms.model.ActivityDetailWrapper2Activity }
    }

    @Test
    fun job57ListAndRevoke() {
        openTask(7)
        menu("Request approval")
        on<ApprovalListFragment>("the approval list")
        AppHost.await("the request listed") { screen().contains("Waiting for approval") }
        // The row is swiped open from code to reveal tvDelete, whose confirmation here is
        // "Revoke".
        view<SwipeLayout>(R.id.slItem).open(false)
        AppHost.settle(300)
        view<View>(R.id.tvDelete).performClick()
        AppHost.settle(300)
        AppHost.click("Revoke")
        // Revoking sets TaskApprovalStatus 4 on the request and Status 5 on its only level, both
        // checked.
        AppHost.await("the request revoked") { levels(7).single().get("TaskApprovalStatus").asInt == 4 }
        AppHost.await("the list shows it revoked") { screen().contains("Revoked") }
        assertEquals(5, status(levels(7).single()))
    }

    @Test
    fun job57ListShowsARejectedRequest() {
        // Tran Thi Binh rejected An's request on task 7.
        server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == 5303 }.apply {
            addProperty("Status", 4)
            addProperty("TaskApprovalStatus", 3)
            getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject.addProperty("status", 2)
        }
        openTask(7)
        menu("Request approval")
        on<ApprovalListFragment>("the approval list")
        AppHost.await("the request listed as rejected") { screen().contains("Rejected") }
        // The rejected request must not also show as approved.
        assertFalse(screen(), screen().contains("Approved"))
    }

    @Test
    fun job58ForwardTakeBackAndApprove() {
        openWaitingApproval(6)
        // The answer buttons show because the signed-in user is the level-1 approver named in the
        // seed.
        assertEquals(View.VISIBLE, view<View>(R.id.lnAction).visibility)
        tap(R.id.tvForward)
        AppHost.await("the members") { AppHost.find(android.widget.TextView::class.java) { it.text.toString() == "Tran Thi Binh" }.isNotEmpty() }
        AppHost.click("Tran Thi Binh")
        tap(R.id.tvSaveForward)
        // Forwarding adds Binh to level 1's approvers on the server; taking back removes Binh and
        // brings the answer buttons back.
        AppHost.await("forwarded to Binh") { approvers(levels(6)[0]).contains("Tran Thi Binh") }
        AppHost.await("take back offered") { shown(R.id.tvTakeBack) }
        tap(R.id.tvTakeBack)
        AppHost.click("OK")
        AppHost.await("taken back") { !approvers(levels(6)[0]).contains("Tran Thi Binh") }
        AppHost.await("answer offered again") { shown(R.id.lnAction) }

        confirm(R.id.tvAccept, "Budget is fine.")
        // Level 1 is approved, so level 2 waits on its approver.
        AppHost.await("level 2 reached") { levels(6).map { status(it) } == listOf(3, 2) }
        AppHost.await("the answer shown") { screen().contains("Approved") && screen().contains("Budget is fine.") }
    }

    /** Job 58: a forward that fails on the server is told, and the request stays with its approver. */
    @Test
    fun job58ForwardThatFailsIsTold() {
        openWaitingApproval(6)
        tap(R.id.tvForward)
        AppHost.await("the members") { AppHost.find(android.widget.TextView::class.java) { it.text.toString() == "Tran Thi Binh" }.isNotEmpty() }
        AppHost.click("Tran Thi Binh")
        // Only the forward save is made to fail, after Binh is picked; resetting the toasts stops
        // an earlier toast from matching the await.
        server.refused["taskapproval/authorizedapproval"] = 500
        ShadowToast.reset()
        tap(R.id.tvSaveForward)
        AppHost.await("the failure told") { toast() == RuntimeEnvironment.getApplication().getString(R.string.ApplicationError) }
        // After the failure, Binh is still not among level 1's approvers.
        assertFalse(approvers(levels(6)[0]).contains("Tran Thi Binh"))
    }

    /** Job 58: the forward picker, open when its screen is re-created (a rotation), closes: it has lost the approval and whom to tell. */
    @Test
    fun job58ForwardPickerClosesWhenScreenRecreated() {
        // The picker is built for approval 5301 with an empty callback and shown under the tag
        // "forward" on the fragment manager it is given.
        assertTrue(closesWhenRecreated("forward") { DialogChooseApprovalDetail.newInstance(null, 5301) {}.show(it, "forward") })
    }

    @Test
    fun job58RejectStopsTheRequest() {
        openWaitingApproval(6)
        confirm(R.id.tvDecline, "Too high.")
        // The rejected level ends the request: level 2 is never asked.
        AppHost.await("request stopped") { levels(6).map { status(it) } == listOf(4, 5) }
        AppHost.await("shown rejected") { screen().contains("Rejected") }
        // Level 1 carries a request status of 3 and the level that was never asked carries 5.
        assertEquals(listOf(3, 5), levels(6).map { it.get("TaskApprovalStatus").asInt })
    }

    @Test
    fun approvalEndsWhenTheLastLevelApproves() {
        // Record 5301 is level 1 of task 6 and is marked approved before the task opens.
        server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == 5301 }.apply {
            addProperty("Status", 3)
            addProperty("TaskApprovalStatus", 2)
            getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject.addProperty("status", 1)
        }
        // Level 1 approved already; level 2 waits, here on Nguyen Van An.
        server.store.all("taskApprovals").first { it.get("TaskApprovalID").asInt == 5302 }.apply {
            addProperty("Status", 2)
            addProperty("TaskApprovalStatus", 1)
            // Level 2's approver becomes the user ID that waits at level 1 in the seed, so the
            // signed-in user can answer it.
            getAsJsonArray("DetailTaskApprovalUsers")[0].asJsonObject.apply {
                addProperty("userID", "5b0e7a10-0000-4000-8000-000000000001")
                addProperty("fullName", "Nguyen Van An")
            }
        }
        openWaitingApproval(6)
        // An empty comment is enough to approve.
        confirm(R.id.tvAccept, "")
        // With no later level, approving level 2 leaves every level at Status 3.
        AppHost.await("all levels approved") { levels(6).all { status(it) == 3 } }
        AppHost.await("shown approved") { screen().contains("Approved") }
    }
}
