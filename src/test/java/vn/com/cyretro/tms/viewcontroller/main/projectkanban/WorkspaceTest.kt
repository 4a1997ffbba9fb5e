package vn.com.cyretro.tms.viewcontroller.main.projectkanban

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.woxthebox.draglistview.BoardView
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity

/**
 * Tests of the project workspace (jobs 65-75): a signed-in user opens a project from the Projects
 * tab, beneath the licence dialog that every screen shows.
 */
abstract class WorkspaceTest : AppTest() {
    lateinit var workspace: ProjectKanBanFragment

    /** Main → Projects tab → the project named [name]; waits for its detail and first page. */
    fun openProject(name: String = "Website redesign", user: String = "an.nguyen@example.com"): ProjectKanBanFragment {
        signIn(user)
        AppHost.launch(MainActivity::class.java)
        AppHost.click("Projects")
        AppHost.await("the project in the Projects tab") { AppHost.find(android.widget.TextView::class.java) { it.text.toString() == name }.isNotEmpty() }
        val licenceChecks = licenceChecks()
        AppHost.click(name)
        AppHost.await("the workspace of $name") {
            val top = AppHost.top()
            top is AloneFragmentActivity && top.supportFragmentManager.fragments.any { it is ProjectKanBanFragment && it.isResumed }
        }
        workspace = (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.first { it is ProjectKanBanFragment } as ProjectKanBanFragment
        AppHost.await("the project detail") { called("project/getprojectdetail/") && workspace.Kanbans != null }
        // The workspace's own licence dialog comes up first, so the dialogs the test opens lie above it.
        AppHost.await("the workspace's licence check") { licenceChecks() > licenceChecks }
        AppHost.settle(500)
        return workspace
    }

    private fun licenceChecks() = server.calls.count { it.contains("checklicensesubscription", true) }

    /** Picks a view (board, list, ...) in the workspace's view chooser, as the user does. */
    fun chooseView(title: String) {
        workspace.requireView().findViewById<View>(R.id.rlChooseOption).performClick()
        AppHost.settle(500)
        AppHost.click(title)
    }

    /** Back to the Projects tab and into the same project again: its data loaded anew. */
    fun reopenProject(name: String = "Website redesign") {
        AppHost.top().finish()
        AppHost.settle(500)
        AppHost.click(name)
        AppHost.await("the workspace again") {
            val top = AppHost.top()
            top is AloneFragmentActivity && top.supportFragmentManager.fragments.any { it is ProjectKanBanFragment && it.isResumed && it !== workspace }
        }
        workspace = (AppHost.top() as FragmentActivity).supportFragmentManager.fragments.first { it is ProjectKanBanFragment } as ProjectKanBanFragment
        AppHost.await("the project detail") { workspace.Kanbans != null }
    }

    /** The workspace's page (view) of type [T]. */
    inline fun <reified T : androidx.fragment.app.Fragment> page(): T = workspace.listFragment.filterIsInstance<T>().first()

    fun board(): BoardView = workspace.requireView().findViewById(R.id.mBoardView)

    /** The names of the cards in the board's column [i]. */
    fun column(i: Int): List<String?> = board().getAdapter(i).itemList.map { ((it as Pair<*, *>).second as vn.com.cyretro.tms.entity.tasks.TaskDetailEntity).taskName }

    fun header(i: Int): View = board().getHeaderView(i)

    fun columns(id: Int = 1): List<JsonObject> = project(id).getAsJsonArray("kanbans").map { it.asJsonObject }

    /** Drags the card at [row] of [fromColumn] onto [toColumn] with the finger: long press, move, lift. */
    fun drag(board: BoardView, fromColumn: Int, row: Int, toColumn: Int) {
        AppHost.settle(300)
        val card = board.getRecyclerView(fromColumn).layoutManager!!.findViewByPosition(row)!!
        fun at(v: View): IntArray = IntArray(2).also { v.getLocationInWindow(it) }
        val origin = at(board)
        val x = (at(card)[0] - origin[0] + card.width / 2).toFloat()
        val y = (at(card)[1] - origin[1] + card.height / 2).toFloat()
        val target = board.getRecyclerView(toColumn)
        val tx = (at(target)[0] - origin[0] + target.width / 2).toFloat()
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, ex: Float, ey: Float) {
            val e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, ex, ey, 0)
            board.dispatchTouchEvent(e)
            e.recycle()
            AppHost.settle(50)
        }
        send(MotionEvent.ACTION_DOWN, x, y)
        card.findViewById<View>(R.id.item_layout).performLongClick()
        for (step in 1..5) send(MotionEvent.ACTION_MOVE, x + (tx - x) * step / 5, y)
        send(MotionEvent.ACTION_UP, tx, y)
        AppHost.settle(800)
    }

    /** The row of the list view's column [name]. */
    fun listRow(name: String): View {
        val title = AppHost.find(android.widget.TextView::class.java) { it.id == R.id.tvTitle && it.text.toString().startsWith(name) }.first()
        var v: View = title
        while (v.findViewById<View>(R.id.ivSelect) == null) v = v.parent as View
        return v
    }

    /** The row of the project member [name] in the project information screen. */
    fun memberRow(name: String): View {
        var v: View = AppHost.find(android.widget.TextView::class.java) { it.id == R.id.tvName && it.text.toString() == name }.first()
        while (v.findViewById<View>(R.id.tvDelete) == null) v = v.parent as View
        return v
    }

    fun pie(): com.github.mikephil.charting.charts.PieChart? = AppHost.find(com.github.mikephil.charting.charts.PieChart::class.java).firstOrNull()

    fun members(id: Int = 1): List<JsonObject> = project(id).getAsJsonArray("projectUsers").map { it.asJsonObject }.filter { it.get("State")?.asInt != 3 }

    fun project(id: Int): JsonObject = server.store.all("projects").first { it.get("projectID").asInt == id }

    fun task(name: String): JsonObject = server.store.all("tasks").first { it.get("TaskName")?.asString == name }

    fun projectTasks(id: Int): List<JsonObject> = server.store.all("tasks").filter { it.get("ProjectID")?.takeIf { p -> !p.isJsonNull }?.asInt == id }
}
