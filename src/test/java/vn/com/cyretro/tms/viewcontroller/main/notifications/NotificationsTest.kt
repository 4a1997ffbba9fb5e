package vn.com.cyretro.tms.viewcontroller.main.notifications

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.ActivityDetailWrapper2Activity
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.notifications.notifysetting.NotifySettingContainerFragment

/** The Notifications tab (jobs 79-82). an.nguyen has two unread notifications and one read. */
class NotificationsTest : AppTest() {

    private fun notification(id: String) = server.store.all("notifications").first { it.get("Id").asString.endsWith(id) }

    /** The rows of the notification list, as shown. */
    private fun rows(): List<String> = AppHost.find(TextView::class.java) { it.id == R.id.tvNotifyContent }.map { it.text.toString() }

    private fun badge(): String = AppHost.find(TextView::class.java) { it.id == R.id.tvCount }.joinToString { it.text }

    /** A control of the Notifications tab (the other tabs have views with the same ids). */
    private fun tap(id: Int) {
        (AppHost.top() as MainActivity).supportFragmentManager.fragments.first { it is NotificationFragment }
            .requireView().findViewById<android.view.View>(id).performClick()
        AppHost.settle(300)
    }

    private fun openTab() {
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.click("Notifications")
        AppHost.await("the list") { rows().size == 3 }
    }

    /** Job 79: all notifications, then only the unread ones. */
    @Test
    fun job79_filterAllOrUnread() {
        openTab()
        tap(R.id.ivFilter)
        AppHost.click("Unread")
        AppHost.await("the unread ones") { rows().size == 2 }
        assertFalse(rows().any { it.contains("Sales") })
    }

    /** Job 80: a notification opens its task (and is read), or its department. */
    @Test
    fun job80_openNotification() {
        openTab()
        AppHost.await("the badge") { badge() == "2" }
        AppHost.click(rows().first { it.contains("commented") })
        AppHost.await("the task") { AppHost.top() is ActivityDetailWrapper2Activity && AppHost.screenText().contains("Draft homepage wireframes") }
        AppHost.await("read on the server") { notification("03").get("IsView").asBoolean }
        AppHost.top().finish()
        AppHost.await("one left unread") { AppHost.top() is MainActivity && badge() == "1" }
        AppHost.click(rows().first { it.contains("Sales") })
        AppHost.await("the department") {
            (AppHost.top() as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.frmContainer) is DepartmentFragment
        }
    }

    /** Job 81: mark all as read clears the unread marks on the server and the badge. */
    @Test
    fun job81_markAllAsRead() {
        openTab()
        tap(R.id.ivReadAll)
        AppHost.await("all read on the server") { called("markallasread/Task") }
        AppHost.await("the badge gone") { badge() == "" }
        assertTrue(server.store.all("notifications").filter { it.get("UserID").asString == server.store.user("an.nguyen@example.com")!!.userID }
            .all { it.get("IsView").asBoolean })
    }

    /**
     * Job 82: no line of the code opens the notification settings; hosted as the app hosts its other
     * screens, it shows the task and department tabs with their settings.
     */
    @Test
    fun job82_notificationSettingsScreen() {
        signIn()
        val context = org.robolectric.RuntimeEnvironment.getApplication()
        AloneFragmentActivity.with(context).start(NotifySettingContainerFragment::class.java)
        AppHost.settle(500)
        AppHost.await("the settings") { AppHost.top() is AloneFragmentActivity && AppHost.screenText().contains(context.getString(R.string.notify_setting_task_1)) }
        assertTrue(AppHost.screenText().contains(context.getString(R.string.notify_setting_task_6)))
    }
}
