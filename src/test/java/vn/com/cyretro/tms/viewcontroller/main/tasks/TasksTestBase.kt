package vn.com.cyretro.tms.viewcontroller.main.tasks

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import org.robolectric.annotation.Config
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum
import vn.com.cyretro.tms.entity.enums.ListTaskFragmentTypeEnum.MyTaskToday
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.stubserver.TaskApi
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.main.tasks.assigntome.AssignToMeFragment
import java.time.LocalDate
import java.time.ZoneId

/** My tasks as a signed-in user (An) reaches it: MainActivity, then its tab, beneath the licence dialog. A tall screen lays out every row. */
@Config(qualifiers = "w411dp-h3000dp")
abstract class TasksTestBase : AppTest() {
    val an = "5b0e7a10-0000-4000-8000-000000000001"

    /** MainActivity, then its My tasks tab, as a signed-in user taps it. */
    fun openMyTasks(): TaskFragment {
        val main = AppHost.launch(MainActivity::class.java)
        AppHost.click("My tasks")
        val f = main.supportFragmentManager.fragments.filterIsInstance<TaskFragment>().first()
        AppHost.await("today's tasks") { names(page(f, MyTaskToday)).isNotEmpty() }
        return f
    }

    fun page(f: TaskFragment, type: ListTaskFragmentTypeEnum): AssignToMeFragment =
        f.childFragmentManager.findFragmentByTag("android:switcher:${R.id.vpContent}:${type.index}") as AssignToMeFragment

    fun <T : View> inTasks(f: TaskFragment, id: Int): T = f.requireView().findViewById(id)

    /** The task names a view shows (rows of a page, of the approval panel). */
    fun names(root: View?): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v.id == R.id.tvTaskName && v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        root?.let { walk(it) }
        return out
    }

    fun names(p: AssignToMeFragment) = names(p.view)

    /** Taps the shown view under [root] whose text is [text] (or its nearest clickable parent). */
    fun tap(root: View, text: String) {
        var found: View? = null
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.toString().trim() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        var v: View = found ?: throw AssertionError("No view shows \"$text\" in:\n" + AppHost.texts(root).joinToString("\n"))
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
        AppHost.settle(300)
    }

    fun showPage(f: TaskFragment, type: ListTaskFragmentTypeEnum): AssignToMeFragment {
        tap(inTasks(f, R.id.tlTabLayout), f.getString(type.textId))
        AppHost.await("page ${type.name}") { names(page(f, type)).isNotEmpty() }
        return page(f, type)
    }

}
