package vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.ActivityDetailWrapper2Activity
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity

/** The task detail screen, opened as the app opens it (TaskBusiness.navigateToTaskDetail), acted on beneath the licence dialog. */
abstract class DetailTestBase : AppTest() {

    lateinit var detail: TaskDetailFragment

    /** Signs in, starts the main screen with a task to open and waits for the detail to load. */
    fun openTask(taskID: Int, signedIn: Boolean = false, user: String = "an.nguyen@example.com"): TaskDetailFragment {
        if (!signedIn) signIn(user)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("TaskID", taskID)
        AppHost.launch(MainActivity::class.java, intent)
        AppHost.await("the detail screen") { AppHost.top() is ActivityDetailWrapper2Activity }
        val activity = AppHost.top() as ActivityDetailWrapper2Activity
        detail = activity.supportFragmentManager.fragments.filterIsInstance<TaskDetailFragment>().first()
        AppHost.await("the task loaded") { detail.mPresenter.taskDetail?.taskID == taskID && called("getAuthorizedPersonByProjectIDAndCurrentUser") }
        AppHost.settle(500)
        return detail
    }

    fun task(id: Int): JsonObject = server.store.all("tasks").first { it.get("TaskID")?.asInt == id }

    /** The stored task, or null once it is deleted. */
    fun stored(id: Int): JsonObject? = server.store.all("tasks").firstOrNull { it.get("TaskID")?.asInt == id }

    fun field(id: Int, name: String): String? = task(id).get(name)?.takeIf { !it.isJsonNull }?.asString

    fun project(id: Int): JsonObject = server.store.all("projects").first { it.get("projectID")?.asInt == id }

    /** Log actions recorded for the task (TaskLogActionEnum codes). */
    fun logged(id: Int): List<Int> = server.store.all("taskLogs").filter { it.get("TaskID")?.asInt == id }.map { it.get("Action").asInt }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> view(id: Int): T = AppHost.find(View::class.java) { it.id == id }.lastOrNull() as T?
        ?: throw AssertionError("No view ${RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)}\nScreen:\n" + AppHost.screenText())

    fun shown(id: Int) = AppHost.find(View::class.java) { it.id == id }.isNotEmpty()

    fun tap(id: Int) {
        view<View>(id).performClick()
        AppHost.settle(500)
    }

    fun type(id: Int, text: String) {
        view<EditText>(id).setText(text)
        AppHost.settle(200)
    }

    /** Picks [item] from the task's menu, scrolling the menu's list to its end when the item is below. */
    fun menu(item: String) {
        tap(R.id.ivMore)
        if (AppHost.find(TextView::class.java) { it.text.toString().trim() == item }.isEmpty()) {
            AppHost.find(RecyclerView::class.java).last().let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
            AppHost.settle(300)
        }
        AppHost.click(item)
        AppHost.settle(500)
    }

    fun backOnDetail() = AppHost.await("back on the detail") { AppHost.top() is ActivityDetailWrapper2Activity }

    fun screen() = AppHost.screenText()

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
}
