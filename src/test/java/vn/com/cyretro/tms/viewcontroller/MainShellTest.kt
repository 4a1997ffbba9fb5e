package vn.com.cyretro.tms.viewcontroller

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.SplashActivity
import vn.com.cyretro.tms.application.TMSApplication
import vn.com.cyretro.tms.common.CheckUpdateActivity
import vn.com.cyretro.tms.entity.push.PushDataEntity
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.ActivityDetailWrapper2Activity
import vn.com.cyretro.tms.service.TMSFirebaseMessagingService
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.department.DepartmentFragment
import vn.com.cyretro.tms.viewcontroller.main.projectkanban.ProjectKanBanFragment
import vn.com.cyretro.tms.viewcontroller.main.tasks.addtask.DialogAddTask
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.TaskDetailFragment
import vn.com.cyretro.tms.viewcontroller.widget.tasktodo.TaskToDoWidget
import vn.com.cyretro.tms.viewcontroller.widget.tasktodo.TaskToDoWidgetService

/** The main shell's background work (jobs 11-16, 19), started from MainActivity. */
class MainShellTest : AppTest() {

    private fun devices(): List<JsonObject> = server.store.all("devices").toList()

    /** Job 11: user info, permissions and the projects for new tasks load; the name shown follows the server. */
    @Test
    fun job11_loadsSessionContext() {
        TMSApplication.permissionItemEntity = null
        signIn()
        server.store.user("an.nguyen@example.com")!!.json.addProperty("fullName", "Nguyen Van An Senior")
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the name from user info on More") { AppHost.screenText().contains("Nguyen Van An Senior") }
        AppHost.await("permissions") { TMSApplication.permissionItemEntity != null }
        assertTrue(called("user/getAllUserPermission") && called("project/getProjectForAddTaskV2"))
    }

    /** Job 12: two seconds after start the device's push token is registered for the signed-in user. */
    @Test
    fun job12_registersDeviceForPush() {
        AppHost.googlePlayServices("device-token-1")
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the device registered", 25000) { devices().any { it.get("fcmToken").asString == "device-token-1" } }
        AppHost.await("the flag cleared") { !AppPreferences.getBoolean("NEED_REGISTER_DEVICE", true) }
    }

    /** Registration follows NEED_REGISTER_DEVICE; a token renewed while signed in is registered at once, signed out it waits. */
    @Test
    fun pushRegistrationFollowsTheFlag() {
        AppHost.googlePlayServices("device-token-2")
        signIn()
        AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
        AppHost.launch(MainActivity::class.java)
        AppHost.settle(3500)
        assertFalse(called("registerdevice"))

        val service = Robolectric.setupService(TMSFirebaseMessagingService::class.java)
        AppPreferences.setBoolean("NEED_REGISTER_DEVICE", true)
        service.onNewToken("device-token-3")
        AppHost.await("the renewed token registered") {
            devices().any { it.get("fcmToken").asString == "device-token-3" } && !AppPreferences.getBoolean("NEED_REGISTER_DEVICE", true)
        }

        AppPreferences.setString("COOKIE", "")
        AppPreferences.setBoolean("NEED_REGISTER_DEVICE", false)
        service.onNewToken("device-token-4")
        AppHost.settle(500)
        assertTrue(AppPreferences.getBoolean("NEED_REGISTER_DEVICE", false))
        assertFalse(devices().any { it.get("fcmToken").asString == "device-token-4" })
    }

    private fun link(companyCode: String, taskID: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/task/view?Type=1&companyCode=$companyCode&taskID=$taskID"))

    /** Job 14: a task link of the user's company opens the task; a link of another company does not. */
    @Test
    fun job14_taskLinkOpensTheTask() {
        val company = signIn().data!!.user!!.tenantCode!!
        AppHost.launch(SplashActivity::class.java, link(company, "1"))
        AppHost.await("the linked task") { AppHost.top() is ActivityDetailWrapper2Activity }
        AppHost.await("its name") { AppHost.screenText().contains("Draft homepage wireframes") }
        // On Android 12 and later the app first asks to open its links by default.
        assertTrue(AppHost.started.any { it.action == Settings.ACTION_APP_OPEN_BY_DEFAULT_SETTINGS })

        AppHost.reset()
        AppHost.launch(SplashActivity::class.java, link("OTHER-COMPANY", "1"))
        AppHost.await("the main screen") { AppHost.top() is MainActivity }
        AppHost.settle(1500)
        assertFalse(AppHost.top() is ActivityDetailWrapper2Activity)
    }

    /** Job 15: when the server says this version must be updated, the update screen opens. */
    @Test
    fun job15_updatePromptWhenRequired() {
        server.store.settings.addProperty("latestAppVersion", 80)
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the update screen", 15000) { AppHost.top() is CheckUpdateActivity }
    }

    /** The update check runs at most once in four hours, and only a required update opens the screen. */
    @Test
    fun updateCheckRunsOnceInFourHours() {
        signIn()
        AppPreferences.setLong("CACHE_CHECK_UPDATE", System.currentTimeMillis() - 3L * 60 * 60 * 1000)
        AppHost.launch(MainActivity::class.java)
        AppHost.settle(4000)
        assertFalse(called("account/checkupdate"))

        AppHost.reset()
        AppPreferences.setLong("CACHE_CHECK_UPDATE", System.currentTimeMillis() - 5L * 60 * 60 * 1000)
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the update check") { called("account/checkupdate") }
        AppHost.settle(2000)
        assertFalse(AppHost.top() is CheckUpdateActivity)
        assertTrue(System.currentTimeMillis() - AppPreferences.getLong("CACHE_CHECK_UPDATE", 0L) < 60_000)
    }

    /** Job 16: the privacy policy and Tasks' terms updates are shown after start, worded in full; confirming records both. */
    @Test
    fun job16_serviceAgreementConfirmed() {
        val terms = server.store.all("agreements").first { it.get("id").asString == "6b000000-0000-4000-8000-000000000011" }.deepCopy()
        terms.addProperty("id", "6b000000-0000-4000-8000-000000000013")
        terms.addProperty("publishDate", "2024-04-01T00:00:00.000+07:00")
        server.store.all("agreements").add(terms)
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the agreement dialog") { AppHost.screenText().contains("Chính sách quyền riêng tư") }
        assertTrue(AppHost.screenText().contains("và cập nhật Thỏa thuận sử dụng phần mềm sản phẩm Tasks."))
        AppHost.click("Confirm")
        val me = server.store.user("an.nguyen@example.com")!!.userID
        AppHost.await("the agreement saved") {
            server.store.all("agreementAccepts").filter { it.get("userID").asString == me }.map { it.get("documentID").asString }
                .containsAll(listOf("6b000000-0000-4000-8000-000000000002", "6b000000-0000-4000-8000-000000000013"))
        }
        AppHost.await("the dialog's answer") { !TMSApplication.isShowServiceAgreement }
    }

    private val app get() = org.robolectric.RuntimeEnvironment.getApplication()

    /** The unread badge on the Notifications tab, as shown ("" when hidden). */
    private fun badge(): String = AppHost.find(TextView::class.java) { it.id == R.id.tvCount }.joinToString { it.text }

    /** The fragment shown by the screen on top (AloneFragmentActivity hosts one). */
    private fun shownFragment() = (AppHost.top() as? FragmentActivity)?.supportFragmentManager?.findFragmentById(R.id.frmContainer)

    /** The user has agreed to every policy already: no agreement dialog holds pushes back. */
    private fun agreedToAll() {
        TMSApplication.isShowServiceAgreement = false
        val me = server.store.user("an.nguyen@example.com")!!.userID
        server.store.all("agreements").forEach { doc ->
            server.store.all("agreementAccepts").add(JsonObject().apply { addProperty("userID", me); addProperty("documentID", doc.get("id").asString) })
        }
    }

    /** A push as Firebase delivers it; returns the intent of the tray notification it leaves. */
    private fun receivePush(data: Map<String, String>): Intent {
        val service = Robolectric.setupService(TMSFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())
        val tray = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        return shadowOf(tray.last().contentIntent).savedIntent
    }

    /** Job 13: tapping a push opens its task and marks the notification read; the badge drops with it. */
    @Test
    fun job13_pushOpensItsTask() {
        agreedToAll()
        signIn()
        val id = "3e000000-0000-4000-8000-000000000003"
        val tap = receivePush(mapOf("taskID" to "1", "notificationID" to id, "action" to "Group_Task_CommentInMyTaskOwner", "body" to "New comment"))
        AppHost.launch(MainActivity::class.java, tap)
        AppHost.await("the task of the push") { AppHost.top() is ActivityDetailWrapper2Activity && AppHost.screenText().contains("Draft homepage wireframes") }
        AppHost.await("the notification read") {
            server.store.all("notifications").first { it.get("Id").asString == id }.get("IsView").asBoolean
        }
        AppHost.reset()
        AppHost.launch(MainActivity::class.java)
        // One unread notification of the two is left.
        AppHost.await("the badge") { badge() == "1" }
    }

    /** A push opens the department before the project before the task; a push of nothing opens nothing. */
    @Test
    fun pushRoutingByType() {
        agreedToAll()
        signIn()
        fun open(data: PushDataEntity) {
            AppHost.reset()
            AppHost.launch(MainActivity::class.java, Intent(app, MainActivity::class.java)
                .putExtra("TMS FROM_PUSH", true).putExtra("PUSH_DATA FROM_PUSH", data))
        }
        open(PushDataEntity(taskID = "1", projectID = "1", departmentID = "12"))
        AppHost.await("the department") { shownFragment() is DepartmentFragment }
        open(PushDataEntity(taskID = "1", projectID = "1"))
        AppHost.await("the project") { shownFragment() is ProjectKanBanFragment }
        open(PushDataEntity(taskID = "1"))
        AppHost.await("the task") { AppHost.top() is ActivityDetailWrapper2Activity }
        open(PushDataEntity())
        AppHost.settle(2500)
        assertTrue(AppHost.top() is MainActivity)
    }

    /** Badge counts: the server's count on start, one more when a push arrives. */
    @Test
    fun badgeFollowsServerAndPushes() {
        signIn()
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the server's count") { badge() == "2" }
        val me = server.store.user("an.nguyen@example.com")!!.userID
        server.store.all("notifications").add(com.google.gson.JsonParser.parseString(
            """{"Id":"n-new","UserID":"$me","TenantID":"8f1d2c4e-0001-4a6b-9c1d-000000000001","AppCode":"Task","Action":"TMS_Task_Assign",
               "IsView":false,"IsNew":true,"Type":0,"RawData":{"TaskID":"2"},"NotificationText":"You have a new task.","CreatedDate":"${java.time.Instant.now()}"}"""
        ).asJsonObject)
        receivePush(mapOf("taskID" to "2", "notificationID" to "n-new"))
        AppHost.await("one more") { badge() == "3" }
    }

    /** Job 19: Main fills the widget's list; a row (An's own task without a project) opens its task and "+" the new-task screen, through the launcher. */
    @Test
    fun job19_widgetListsTasksToDo() {
        signIn()
        addTask(9190, "Call the elevator technician", null, 0, 0)
        AppHost.launch(MainActivity::class.java)
        AppHost.await("the widget's list") { !AppPreferences.getString("LIST_TASK_WIDGET").isNullOrEmpty() }
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widgetId = widgets.createWidget(TaskToDoWidget::class.java, R.layout.widget_task_todo)
        val count = AppPreferences.getInt("NUMBER_TASK_WIDGET", -1)
        assertTrue(count > 0)
        assertEquals("$count tasks to do", widgets.getViewFor(widgetId).findViewById<TextView>(R.id.tvWidgetCount).text.toString())
        val rows = Robolectric.setupService(TaskToDoWidgetService::class.java).onGetViewFactory(Intent()).apply { onCreate() }
        assertEquals(count, rows.count)
        val own = "Call the elevator technician"
        assertTrue(own in (0 until rows.count).map { rows.getViewAt(it).apply(app, null).findViewById<TextView>(R.id.txtDetail).text.toString() })

        AppHost.reset()
        TaskToDoWidget().onReceive(app, Intent().putExtra(TaskToDoWidget.EXTRA_ITEM_TASK, 9190))
        AppHost.await("the launcher") { AppHost.started.any { it.component?.className == SplashActivity::class.java.name } }
        AppHost.await("the row's task") { shownFragment() is TaskDetailFragment && AppHost.screenText().contains(own) }

        AppHost.reset()
        TaskToDoWidget().onReceive(app, Intent("ADD_TASK_WIDGET"))
        AppHost.await("the new-task screen") { shownFragment() is DialogAddTask }
    }
}
