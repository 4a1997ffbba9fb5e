package vn.com.cyretro.tms.testing

import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.service.ServiceRetrofit
import vn.com.cyretro.tms.stubserver.StubServer
import vn.com.cyretro.tms.utils.AppPreferences

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app pointed at it (the
 * tms.baseUrl setting), and the host cleared afterwards.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("tms.baseUrl", server.baseUrl)
        ServiceRetrofit.setApiService(null)
    }

    @After
    fun stopServer() {
        AppHost.reset()
        server.stop()
        // Firebase keeps its app and instance id in static fields, bound to this test's application.
        com.google.firebase.FirebaseApp.clearInstancesForTest()
        com.google.firebase.iid.FirebaseInstanceId.clearInstancesForTest()
        // FileProvider keeps each authority's roots statically, and each test has its own storage folders.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /**
     * A signed-in session, as the app's password login leaves it (LoginModel.login, then what
     * LoginPresenter keeps of the reply); the licence check that follows a login is not run here.
     */
    fun signIn(user: String = "an.nguyen@example.com", password: String = "Password1!"): LoginResponse {
        var reply: LoginResponse? = null
        LoginModel().login(LoginObject(user, password), object : ICallbackResponse<LoginResponse> {
            override fun onSuccess(response: LoginResponse?) {
                reply = response
            }

            override fun onFail(error: String?) {
                throw AssertionError("sign-in refused: $error")
            }
        })
        AppHost.await("the sign-in reply") { reply != null }
        val data = reply!!.data!!
        AppPreferences.setString("COMPANY_CODE", data.user?.tenantCode)
        AppPreferences.setString("COMPANY_NAME", data.user?.tenantName)
        AppPreferences.setString("COMPANY_TAX_CODE", data.user?.tax)
        AppPreferences.setCacheUser(data.user!!)
        data.user?.misaIdToken?.let { AppPreferences.setCacheMisaIdToken(it) }
        return reply!!
    }

    /** [n] days from today at [hour] o'clock, as the server writes dates. */
    fun day(n: Long, hour: Int = 9): String {
        val zone = java.time.ZoneId.systemDefault()
        return vn.com.cyretro.tms.stubserver.TaskApi.iso(java.time.LocalDate.now(zone).plusDays(n).atTime(hour, 0).atZone(zone).toInstant())
    }

    /** A task of An's, stored as the server keeps tasks. */
    fun addTask(id: Int, name: String, projectID: Int?, startInDays: Long, endInDays: Long, status: Int = 1, finishInDays: Long? = null): JsonObject {
        val an = "5b0e7a10-0000-4000-8000-000000000001"
        val t = JsonObject()
        t.addProperty("TaskID", id)
        t.addProperty("TaskName", name)
        t.addProperty("Status", status)
        t.addProperty("ProjectID", projectID)
        t.addProperty("OwnerID", an)
        t.addProperty("AssigneeID", an)
        t.addProperty("AssigneeName", "Nguyen Van An")
        t.addProperty("StartDate", day(startInDays))
        t.addProperty("EndDate", day(endInDays))
        finishInDays?.let { t.addProperty("FinishDate", day(it, 8)) }
        t.addProperty("TaskStatus", 1)
        t.addProperty("TenantID", "8f1d2c4e-0001-4a6b-9c1d-000000000001")
        server.store.all("tasks").add(t)
        return t
    }

    /**
     * Shows a dialog or sheet with [show] on a plain activity, re-creates the activity (a rotation)
     * and answers whether the one tagged [tag] closed itself on the re-created screen.
     */
    fun closesWhenRecreated(tag: String, show: (androidx.fragment.app.FragmentManager) -> Unit): Boolean {
        val activity = AppHost.launch(androidx.fragment.app.FragmentActivity::class.java)
        show(activity.supportFragmentManager)
        AppHost.settle(300)
        activity.recreate()
        AppHost.settle(300)
        val top = AppHost.top()
        return top !== activity && (top as androidx.fragment.app.FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null
    }

    /** The requests the app made, as "METHOD path" in lower case. */
    fun called(pathPart: String): Boolean = server.calls.any { it.lowercase().contains(pathPart.lowercase()) }
}
