package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.utils.SwipeAndDragHelper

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
        AppHost.top().finish()
        backOnDetail()
        AppHost.await("the tags shown") { screen().contains("Urgent") && screen().contains("Waiting for parts") }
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
        AppHost.await("the subtask listed") { (view<RecyclerView>(R.id.rvSubTask).adapter?.itemCount ?: 0) >= 2 }
        (view<RecyclerView>(R.id.rvSubTask).adapter as SwipeAndDragHelper.IActionListener).onViewMoved(1, 0)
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
        (view<RecyclerView>(R.id.rcvCheckList).adapter as SwipeAndDragHelper.IActionListener).onViewMoved(3, 0)
        AppHost.await("the checklist order stored") { field(1, "CheckList")?.let { it.indexOf("Contact form") < it.indexOf("Header and navigation") } == true }
        assertTrue(screen().contains("Contact form"))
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

    @Test
    fun job46Comments() {
        openTask(1)
        tap(R.id.tvComment)
        val box = view<EditText>(R.id.edComment)
        box.setText("Please check @Tr")
        box.setSelection(box.length())
        box.text.append("a")
        // The mention list offers the project's people; picking one tags them in the comment.
        AppHost.await("the mention list") { (view<RecyclerView>(R.id.rvMention).adapter?.itemCount ?: 0) > 0 }
        view<RecyclerView>(R.id.rvMention).getChildAt(0).performClick()
        box.text.append("today")
        tap(R.id.ivSendComment)
        AppHost.await("the comment stored") { comments(1).any { it.get("CommentContent").asString.contains("today") } }
        val saved = comments(1).last { it.get("CommentContent").asString.contains("today") }
        assertTrue(saved.get("CommentContent").asString.contains("user-id=\"$BINH\""))
        assertTrue(saved.get("TagUser").asString.contains(BINH))
        val id = saved.get("TaskCommentID").asInt
        // The comments list, shown again from its tab.
        tap(R.id.lnActivity)
        tap(R.id.lnComment)

        // React, then edit (the old text goes to the history), then delete, from the comment's row.
        row(id).findViewById<View>(R.id.tvLike).performClick()
        AppHost.await("the reaction stored") { comments(1).first { it.get("TaskCommentID").asInt == id }.get("ReactionComment").asString.contains("5b0e7a10-0000-4000-8000-000000000001") }
        row(id).findViewById<View>(R.id.lnContentRoot).performClick()
        AppHost.settle(300)
        tap(R.id.lnEdit)
        view<EditText>(R.id.edComment).text.append(" please")
        tap(R.id.ivSendComment)
        AppHost.await("the edit stored") { comments(1).first { it.get("TaskCommentID").asInt == id }.get("CommentContent").asString.contains("please") }
        assertTrue(server.store.all("taskCommentHistory").any { it.toString().contains("today") })
        row(id).findViewById<View>(R.id.lnContentRoot).performClick()
        AppHost.settle(300)
        tap(R.id.lnDelete)
        AppHost.await("the comment deleted") { comments(1).none { it.get("TaskCommentID").asInt == id } }
    }

    /** The comment's row, bound by the log list's adapter as the list shows it. */
    private fun row(commentID: Int): View {
        AppHost.await("the comment listed") { detail.logAdapter.items?.any { it?.taskCommentID?.toInt() == commentID } == true }
        val adapter = detail.logAdapter
        val index = adapter.items!!.indexOfFirst { it?.taskCommentID?.toInt() == commentID }
        val list = AppHost.find(RecyclerView::class.java) { it.adapter === adapter }.single()
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(index))
        adapter.bindViewHolder(holder, index)
        return holder.itemView
    }

    private fun comments(task: Int) = server.store.all("taskComments").filter { it.get("TaskID").asInt == task }

    @Test
    fun job47ActivityLog() {
        openTask(1)
        tap(R.id.ivUrgent)
        AppHost.await("urgent stored") { field(1, "MarkImportance") == "3" }
        tap(R.id.lnActivity)
        AppHost.await("the log loaded") { detail.logAdapter.items?.any { it?.action == 14 } == true }
        // The created entry and the change just made, newest first.
        val actions = detail.logAdapter.items!!.mapNotNull { it?.action }
        assertEquals(14, actions.first())
        assertTrue(actions.toString(), actions.containsAll(listOf(4, 8, 17)))
    }
}
