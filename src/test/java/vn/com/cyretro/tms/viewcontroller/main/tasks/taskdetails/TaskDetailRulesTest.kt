/*
 * Checks the rules behind the task detail screen by calling MISACommon and TaskBusiness directly,
 * opening the detail only where a FragmentManager or views are needed. The permission test swaps
 * the global TMSApplication.permissionItemEntity between assertions, so each assertion depends on
 * the item set just before it. The weights test seeds the fake server's store through the
 * DetailTestBase helpers, drives the screen, then reads the store back to see what the app saved.
 */
package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.project.member.Member
import vn.com.cyretro.tms.entity.RangeDateTimeEntity
import vn.com.cyretro.tms.entity.enums.TaskPermissionEnum
import vn.com.cyretro.tms.entity.enums.TaskStatusEnum
import vn.com.cyretro.tms.entity.permission.PermissionDetailEntity
import vn.com.cyretro.tms.entity.permission.TaskPermissionItem
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.TaskDetailEntity
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.TaskBusiness
import vn.com.cyretro.tms.viewcontroller.main.tasks.dialog.reasondelaytime.ReasonDelayDialog
import java.util.Calendar

/** The rules the detail's jobs rest on: permission per field, the delay reason, weights and mentions. */
class TaskDetailRulesTest : DetailTestBase() {

    /**
     * The permission checks pass only if the signed-in user is AN: the task with AN as assignee
     * gets the assignee rights, and the task naming AN only in peopleInvolved gets the involved
     * rights.
     */
    private val AN = "5b0e7a10-0000-4000-8000-000000000001"
    private val BINH = "5b0e7a10-0000-4000-8000-000000000002"

    @Test
    fun permissionPerFieldFollowsTheUsersRoleOnTheTask() {
        // Signing in comes first so the role checks have a current user to compare with the task's
        // IDs.
        signIn()
        // A private project where the assignee may change the due date and comment, and a person involved may only comment.
        TMSApplication.permissionItemEntity = TaskPermissionItem(arrayListOf(PermissionDetailEntity(
            subSystemCode = "Project", areaID = 7, isPrivateProject = true,
            listSubRoleTaskAssignee = "EditEndDate;CommentTask", listSubRoleTaskInvolve = "CommentTask")))
        val ctx = RuntimeEnvironment.getApplication()
        // AN is assignee while BINH is owner and assigner, so only the assignee list
        // "EditEndDate;CommentTask" applies: EditEndDate is in it and EditAssignee is not.
        val assigned = TaskDetailEntity(taskID = 70, projectID = 7, assigneeID = AN, ownerID = BINH, assignerID = BINH)
        assertTrue(MISACommon.hasTaskPermissionV2(assigned, TaskPermissionEnum.EditEndDate, ctx))
        assertFalse(MISACommon.hasTaskPermissionV2(assigned, TaskPermissionEnum.EditAssignee, ctx))
        // Here AN appears only in the peopleInvolved JSON, so the involve list "CommentTask" is
        // the one that counts.
        val involved = TaskDetailEntity(taskID = 71, projectID = 7, assigneeID = BINH, ownerID = BINH, assignerID = BINH,
            peopleInvolved = "[{\"UserID\":\"$AN\"}]")
        assertTrue(MISACommon.hasTaskPermissionV2(involved, TaskPermissionEnum.CommentTask, ctx))
        assertFalse(MISACommon.hasTaskPermissionV2(involved, TaskPermissionEnum.EditEndDate, ctx))
        // A done task in a project that locks done tasks is locked whatever the role.
        val lockedDone = TaskDetailEntity(taskID = 72, projectID = 7, assigneeID = AN, ownerID = BINH, assignerID = BINH,
            status = TaskStatusEnum.DONE.codeInt, isNotAllowEditTaskDone = true)
        assertFalse(MISACommon.hasTaskPermissionV2(lockedDone, TaskPermissionEnum.EditEndDate, ctx))
        // A project-wide grant opens every field of a task in a project without its own private entry.
        TMSApplication.permissionItemEntity = TaskPermissionItem(arrayListOf(PermissionDetailEntity(
            subSystemCode = "Project", areaID = 0, isPrivateProject = false, listPermission = "EditProject")))
        // The same involved task now passes EditAssignee, which its involve role never had,
        // because the only entry is now a non-private one with areaID 0 that lists EditProject.
        assertTrue(MISACommon.hasTaskPermissionV2(involved, TaskPermissionEnum.EditAssignee, ctx))
    }

    @Test
    fun aFormulaReplacesEachFieldWholeEvenWhenOneIdStartsAnother() {
        // Field 1 is 2 and field 12 is 10. A plain text replace of CustomField1 would also hit the
        // start of CustomField12 and give "2+22" = 24, so 12 only comes out when each name is
        // matched whole.
        val fields = arrayListOf(CustomField(customFieldID = 1, taskValue = "2"), CustomField(customFieldID = 12, taskValue = "10"))
        assertEquals("12", MISACommon.formulaTable("CustomField1+CustomField12", fields))
    }

    @Test
    fun aDelayReasonIsAskedOnlyForALaterDueDate() {
        // Opening task 1 gives a live detail fragment whose FragmentManager can host the reason
        // dialog.
        openTask(1)
        val fm = detail.parentFragmentManager
        // The due date is 19 December 2026, and isHasDelayTime is the project setting that asks
        // for a reason.
        val task = TaskDetailEntity(taskID = 1, endDate = "2026-12-19T00:00:00.000+00:00", isHasDelayTime = true)
        fun range(day: Int) = RangeDateTimeEntity(endDate = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, day, 12, 0) })
        val saved = ArrayList<Boolean>()
        // The 17th is earlier than the 19th, so the callback runs at once with true and no dialog
        // is needed.
        TaskBusiness.processHasDelayTime(range(17), fm, task, { saved.add(it) })
        assertEquals(listOf(true), saved)
        // The 22nd is later, so the callback is held back and a ReasonDelayDialog is shown
        // instead; saved stays at one entry.
        TaskBusiness.processHasDelayTime(range(22), fm, task, { saved.add(it) })
        // Settling lets the dialog's transaction commit before the fragment list is checked.
        AppHost.settle(300)
        assertEquals(1, saved.size)
        assertTrue(fm.fragments.any { it is ReasonDelayDialog })
        // Without the project's setting a later date is saved at once.
        TaskBusiness.processHasDelayTime(range(22), fm, TaskDetailEntity(taskID = 1, endDate = task.endDate, isHasDelayTime = false), { saved.add(it) })
        assertEquals(2, saved.size)
    }

    @Test
    fun subtaskWeightsMakeTheProportionBarAndStayAtLeastOne() {
        project(1).addProperty("isAutoProcessTask", true)
        // A second subtask of task 1 is made by copying task 5, which keeps its parent, under the
        // new ID 50 with weight 3.
        val second = task(5).deepCopy().apply {
            addProperty("TaskID", 50); addProperty("TaskName", "Compare competitors"); addProperty("Weight", 3); addProperty("SortOrder", 2)
        }
        server.store.all("tasks").add(second)
        openTask(1)
        menu("Subtask weights")
        val bar = view<RecyclerView>(R.id.rvProportion)
        // A missing Weight counts as 1, in line with the rule that a weight stays at least one.
        val weights = { server.store.all("tasks").filter { it.get("ParentID")?.takeIf { !it.isJsonNull }?.asInt == 1 }.map { it.get("Weight")?.asInt ?: 1 } }
        // One segment per unit of weight.
        assertEquals(weights().sum(), bar.adapter!!.itemCount)
        val rows = view<RecyclerView>(R.id.rvChildTask)
        // Four taps on the first row's minus button. Task 5 is awaited at 1 below, so the decrease
        // has to stop at one however many taps go past it.
        repeat(4) { rows.getChildAt(0).findViewById<android.view.View>(R.id.imgDecrease).performClick() }
        AppHost.click("Save")
        AppHost.await("the weights stored") { task(5).get("Weight")?.asInt == 1 }
        // Task 50's weight is saved unchanged at 3.
        assertEquals(3, task(50).get("Weight").asInt)
    }

    @Test
    fun aMentionBecomesATaggedUserAndComesBack() {
        val ctx = RuntimeEnvironment.getApplication()
        // startPosition 3 and lenght 13 mark "Tran Thi Binh" in the plain text: "Hi" and the line
        // break take positions 0 to 2, and the name is 13 characters long.
        val binh = Member(userID = BINH, fullName = "Tran Thi Binh", email = "binh.tran@example.com").apply { startPosition = 3; lenght = 13 }
        val html = MISACommon.convertCommentMentionToCommentHtml(ctx, "Hi\nTran Thi Binh, see this", listOf(binh))
        // The line break becomes <br>, which moves the mention along; the text after it stays after the tag.
        assertTrue(html, html.contains("Hi<br><span class=\"dx-mention\""))
        assertTrue(html, html.contains("user-id=\"$BINH\"") && html.contains("</span>, see this"))
        // True for the built HTML and false for the same name as plain text, so hasMention looks
        // for the mention markup, not the name.
        assertTrue(MISACommon.hasMention(html))
        assertFalse(MISACommon.hasMention("Hi Tran Thi Binh"))
        val shown = TextView(ctx)
        // Parsing the HTML back fills the TextView and returns the members tagged in it, here only
        // BINH.
        val back = MISACommon.buildMention(shown, html, ctx, null)
        assertEquals(listOf(BINH), back.map { it.userID })
        // The shown text is trimmed and checked only at its end, so the name and the text after
        // the tag must come back in order.
        assertTrue(shown.text.toString(), shown.text.toString().trim().endsWith("Tran Thi Binh, see this"))
    }
}
