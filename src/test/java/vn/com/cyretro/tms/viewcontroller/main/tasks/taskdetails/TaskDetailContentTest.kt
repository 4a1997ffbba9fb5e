package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.tasks.CustomField
import vn.com.cyretro.tms.entity.tasks.ETypeRepeatValue
import vn.com.cyretro.tms.entity.tasks.TaskActivityLogEntity
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.utils.SwipeAndDragHelper
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.adapters.TaskDetailChildTaskAdapter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.reactionbottomsheet.ReactionBottomSheet
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable.AddRowTableFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable.AddRowTablePresenter
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tablecustomfield.addrowtable.IAddRowTableContact
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.tags.AddTagFragment

/** Jobs 42–47: tags, subtasks and checklist, weights, custom fields, comments and the activity log. */
class TaskDetailContentTest : DetailTestBase() {

    private val BINH = "5b0e7a10-0000-4000-8000-000000000002"

    private fun subtasks(parent: Int) = server.store.all("tasks").filter { it.get("ParentID")?.takeIf { !it.isJsonNull }?.asInt == parent }

    @Test
    fun job42Tags() {
        openTask(2)
        tap(R.id.rllAddTag)
        AppHost.await("the tag screen") { AppHost.top() is AloneFragmentActivity }
        AppHost.click("Urgent")
        val urgent = server.store.all("tags").first { it.get("TagName").asString == "Urgent" }.get("TagID").asString
        AppHost.await("the tag stored") { field(2, "TagIDs")?.split(",", ";")?.contains(urgent) == true }
        // A new tag is stored beside the old ones and put on the task.
        tap(R.id.lnAddNewTag)
        type(R.id.edInputTag, "Waiting for parts")
        tap(R.id.tvSave)
        AppHost.await("the new tag stored") { field(2, "TagIDs")?.split(",", ";")?.size == 3 }
        assertEquals(listOf("Urgent", "Design", "Finance", "Waiting for parts"), server.store.all("tags").map { it.get("TagName").asString })
        // A tag picked while a search hides the others is stored beside them, not in their place.
        type(R.id.etSearch, "Fin")
        AppHost.click("Finance")
        AppHost.await("the found tag stored beside the others") { field(2, "TagIDs")?.split(",", ";")?.size == 4 }
        AppHost.top().finish()
        backOnDetail()
        AppHost.await("the tags shown") { screen().contains("Urgent") && screen().contains("Waiting for parts") }
    }

    /**
     * Job 42: tags that fail to load are told; a new tag the server refuses comes off the picker and
     * the task again, and a tag change it fails to store is told.
     */
    @Test
    fun job42TagsNotLoadedOrStoredAreTold() {
        openTask(2)
        server.refused["tag/gettagpaging"] = 500
        ShadowToast.reset()
        tap(R.id.rllAddTag)
        AppHost.await("the load failure told") { toast() == RuntimeEnvironment.getApplication().getString(R.string.get_task_error) }
        server.refused.remove("tag/gettagpaging")
        AppHost.top().finish()
        backOnDetail()
        tap(R.id.rllAddTag)
        AppHost.await("the tags listed") { AppHost.top() is AloneFragmentActivity && screen().contains("Finance") }
        val picker = (AppHost.top() as AloneFragmentActivity).supportFragmentManager.fragments.filterIsInstance<AddTagFragment>().single()
        val notSaved = RuntimeEnvironment.getApplication().getString(R.string.ServiceError)
        // A tag named "Design" exists already, so the new one is refused.
        ShadowToast.reset()
        tap(R.id.lnAddNewTag)
        type(R.id.edInputTag, "Design")
        tap(R.id.tvSave)
        AppHost.await("the refusal told") { toast() == notSaved }
        assertEquals(listOf(2), picker.mPresenter.selectedTags.map { it.tagID })
        assertTrue(detail.mPresenter.taskDetail?.listTags.orEmpty().none { it?.tagName == "Design" && it?.tagID != 2 })
        // A tag picked while the task's tags cannot be stored.
        ShadowToast.reset()
        server.refused["task/updatetag"] = 500
        AppHost.click("Urgent")
        AppHost.await("the failure told") { toast() == notSaved }
    }

    @Test
    fun job43SubtasksAndChecklist() {
        openTask(1)
        tap(R.id.rlAddSubTaskNew)
        val name = view<EditText>(R.id.edtSubTaskName)
        name.setText("Pick a colour palette")
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHost.await("the subtask stored") { subtasks(1).any { it.get("TaskName").asString == "Pick a colour palette" } }
        // Dragging the new subtask to the top stores the new order.
        val subTaskAdapter = { view<RecyclerView>(R.id.rvSubTask).adapter as TaskDetailChildTaskAdapter }
        val stored = { subTaskAdapter().items.orEmpty().indexOfFirst { it?.taskName == "Pick a colour palette" && it.taskID != null } }
        AppHost.await("the subtask listed with its id") { stored() > 0 }
        subTaskAdapter().onViewMoved(stored(), 0)
        AppHost.await("the order stored") { subtasks(1).sortedBy { it.get("SortOrder").asInt }.first().get("TaskName").asString == "Pick a colour palette" }
        AppHost.settle(1000) // the task reloads after the new order

        tap(R.id.rlAddCheckList)
        AppHost.await("the checklist entry") { shown(R.id.edEnterCheckList) }
        val item = view<EditText>(R.id.edEnterCheckList)
        item.setText("Contact form")
        item.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHost.await("the checklist item stored") { field(1, "CheckList")?.contains("Contact form") == true }
        AppHost.await("the item listed") { view<RecyclerView>(R.id.rcvCheckList).adapter?.itemCount == 4 }
        AppHost.settle(1500)
        val loaded = detail.mPresenter.taskDetail
        (view<RecyclerView>(R.id.rcvCheckList).adapter as SwipeAndDragHelper.IActionListener).onViewMoved(3, 0)
        AppHost.await("the checklist order stored") { field(1, "CheckList")?.let { it.indexOf("Contact form") < it.indexOf("Header and navigation") } == true }
        assertTrue(screen().contains("Contact form"))

        // An item edited in place leaves edit mode once its text is done.
        AppHost.await("the task reloaded after the new order") { detail.mPresenter.taskDetail !== loaded }
        AppHost.settle(1500)
        AppHost.find(TextView::class.java) { it.id == R.id.tvContent && it.text.toString() == "Footer" }.single().performClick()
        AppHost.settle(300)
        val footer = AppHost.find(EditText::class.java) { it.id == R.id.edContent && it.text.toString() == "Footer" }.single()
        footer.setText("Footer and legal links")
        footer.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppHost.settle(300)
        assertTrue(screen(), AppHost.find(TextView::class.java) { it.id == R.id.tvContent && it.text.toString() == "Footer and legal links" }.isNotEmpty())
        AppHost.await("the edit stored") { field(1, "CheckList")?.contains("Footer and legal links") == true }
    }

    @Test
    fun job44Weights() {
        project(1).addProperty("isAutoProcessTask", true)
        openTask(1)
        menu("Subtask weights")
        tap(R.id.imgIncrease)
        tap(R.id.imgIncrease)
        AppHost.click("Save")
        AppHost.await("the weight stored") { field(5, "Weight") == "3" }
        backOnDetail()
    }

    @Test
    fun job45CustomFields() {
        openTask(6)
        val code = AppHost.find(EditText::class.java) { it.text.toString() == "Q3-MKT-01" }.single()
        code.requestFocus()
        code.setText("Q3-MKT-02")
        code.clearFocus()
        AppHost.await("the field stored") { field(6, "CustomFieldValue")?.contains("\"TaskValue\":\"Q3-MKT-02\"") == true }
        assertTrue(logged(6).isNotEmpty())
    }

    /** Job 45: a table row that the server fails to save is told to the user, not closed as saved. */
    @Test
    fun job45TableRowNotSavedIsTold() {
        signIn()
        var saved = false
        var told: String? = null
        val rowScreen = object : IAddRowTableContact.IAddRowTableView {
            override fun onSuccessSaveListCustomFieldToTable(response: Int?) { saved = true }
            override fun showToastError(error: String?) { told = error }
            override fun showDialogLoading() {}
            override fun hideDialogLoading() {}
        }
        val presenter = AddRowTablePresenter(rowScreen, CompositeDisposable()).apply { setContext(RuntimeEnvironment.getApplication()) }
        val notSaved = RuntimeEnvironment.getApplication().getString(R.string.ServiceError)
        // The request fails (HTTP 500), then is refused (success false).
        for (status in listOf(500, 200)) {
            told = null
            server.refused["savelistcustomfieldtotable"] = status
            presenter.saveListCustomFieldToTable(arrayListOf(), 1, AddRowTableFragment.ADD, 6, CustomField(customFieldID = 3))
            AppHost.await("the failure told") { told != null }
            assertEquals(notSaved, told)
        }
        assertFalse(saved)
    }

    @Test
    fun job46Comments() {
        // A new task with no comments: its first comment used to ask for a layout on every pass.
        addTask(9046, "Order lab samples", 1, 0, 3).addProperty("KanbanID", 12)
        openTask(9046)
        tap(R.id.tvComment)
        val box = view<EditText>(R.id.edComment)
        box.setText("Samples arrive on Thursday, @Tr")
        box.setSelection(box.length())
        box.text.append("a")
        // The mention list offers the project's people; picking one tags them in the comment.
        AppHost.await("the mention list") { (view<RecyclerView>(R.id.rvMention).adapter?.itemCount ?: 0) > 0 }
        view<RecyclerView>(R.id.rvMention).getChildAt(0).performClick()
        tap(R.id.ivSendComment)
        AppHost.await("the comment stored") { comments(9046).isNotEmpty() }
        val saved = comments(9046).single()
        assertTrue(saved.get("CommentContent").asString.contains("user-id=\"$BINH\""))
        assertTrue(saved.get("TagUser").asString.contains(BINH))
        val id = saved.get("TaskCommentID").asInt
        // The list shows the comment in place of its empty message.
        AppHost.await("the comment shown") { rows().any { "Samples arrive on Thursday, Tran Thi Binh" in AppHost.texts(it.second) } }
        assertFalse(shown(R.id.flMessage))
        // The "Write a comment…" bar is back after the send, so a second comment can be started.
        tap(R.id.tvComment)
        assertTrue(shown(R.id.edComment))
        // The comments list, shown again from its tab.
        tap(R.id.lnActivity)
        tap(R.id.lnComment)

        // React, then edit (the old text goes to the history), then delete, from the comment's row.
        row(id).findViewById<View>(R.id.tvLike).performClick()
        AppHost.await("the reaction stored") { comments(9046).single().get("ReactionComment").asString.contains("5b0e7a10-0000-4000-8000-000000000001") }
        row(id).findViewById<View>(R.id.lnContentRoot).performClick()
        AppHost.settle(300)
        tap(R.id.lnEdit)
        view<EditText>(R.id.edComment).text.append(" please")
        tap(R.id.ivSendComment)
        AppHost.await("the edit stored") { comments(9046).single().get("CommentContent").asString.contains("please") }
        assertTrue(server.store.all("taskCommentHistory").any { it.toString().contains("Thursday") })
        row(id).findViewById<View>(R.id.lnContentRoot).performClick()
        AppHost.settle(300)
        tap(R.id.lnDelete)
        AppHost.await("the comment deleted") { comments(9046).isEmpty() }
        AppHost.await("the row removed") { rows().none { it.first.taskCommentID?.toInt() == id } }
        // The Activity tab shows the deletion, the edit and the comment, newest first.
        tap(R.id.lnActivity)
        AppHost.await("the log shown") { rows().map { it.first.action } == listOf(12, 11, 10) }
    }

    /** The rows that the comments and activity list shows, each with its entry. */
    private fun rows(): List<Pair<TaskActivityLogEntity, View>> {
        val list = AppHost.find(RecyclerView::class.java) { it.adapter === detail.logAdapter }.single()
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.height > 0 }
            .mapNotNull { v -> detail.logAdapter.items?.getOrNull(list.getChildAdapterPosition(v))?.let { it to v } }
    }

    /** The comment's row, as the list shows it. */
    private fun row(commentID: Int): View {
        AppHost.await("the comment shown") { rows().any { it.first.taskCommentID?.toInt() == commentID } }
        return rows().first { it.first.taskCommentID?.toInt() == commentID }.second
    }

    /** Job 46: the sheet of who reacted to a comment, open when its screen is re-created (a rotation), closes itself and the screen comes back. */
    @Test
    fun job46ReactionSheetClosesWhenRecreated() {
        assertTrue(closesWhenRecreated("reactions") { ReactionBottomSheet(arrayListOf()).show(it, "reactions") })
    }

    private fun comments(task: Int) = server.store.all("taskComments").filter { it.get("TaskID").asInt == task }

    @Test
    fun job47ActivityLog() {
        openTask(1)
        tap(R.id.ivUrgent)
        AppHost.await("urgent stored") { field(1, "MarkImportance") == "3" }
        tap(R.id.lnActivity)
        AppHost.await("the log shown") { rows().any { it.first.action == 14 } }
        // Each row names who did what, newest first: the change just made, then the seeded ones.
        val lines = rows().map { it.second.findViewById<TextView>(R.id.tvActivityName).text.toString() }
        fun action(name: Int) = RuntimeEnvironment.getApplication().getString(name)
        assertEquals("Nguyen Van An ${action(R.string.task_action_mark_urgent)}", lines.first())
        assertTrue(lines.toString(), lines.contains("Tran Thi Binh ${action(R.string.task_action_update_process)} 0% -> 40%"))
        assertTrue(lines.toString(), lines.contains("Nguyen Van An ${action(R.string.task_action_create_task)}"))
    }

    @Test
    fun job47RepeatLogNamesTheFourthWeek() {
        val app = RuntimeEnvironment.getApplication()
        // A repeat on the fourth week is logged with its own label, not Monday's.
        assertEquals(app.getString(R.string.week_fourth), ETypeRepeatValue.TMS_REPEAT_FOURTH.getTitle(app))
    }
}
