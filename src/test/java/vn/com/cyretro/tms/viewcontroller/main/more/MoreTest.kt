package vn.com.cyretro.tms.viewcontroller.main.more

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import vn.com.cyretro.tms.AloneFragmentActivity
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.model.LoginModel
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.MISACache
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.main.more.infoapp.InfoApplicationActivity
import vn.com.cyretro.tms.viewcontroller.main.more.misapoint.PointActivity
import vn.com.cyretro.tms.viewcontroller.nps.NPSFakeDataActivity

/** The More tab (jobs 84-90), reached from the main screen's bottom bar. */
class MoreTest : AppTest() {

    private fun openMore(): MainActivity {
        signIn()
        val main = AppHost.launch(MainActivity::class.java)
        AppHost.click("More")
        return main
    }

    /** Job 84: the profile shows the session user's name and address. */
    @Test
    fun job84_profile() {
        openMore()
        val more = AppHost.find(View::class.java) { it.id == R.id.tvFullName }
        assertEquals("Nguyen Van An", (more.single() as android.widget.TextView).text.toString())
        assertTrue(AppHost.screenText().contains("an.nguyen@example.com"))
    }

    /** binh.tran works in two companies: signed in to the first, as the login leaves it once the company is chosen. */
    private fun signInToFirstOfTwoCompanies() {
        var reply: LoginResponse? = null
        LoginModel().login(LoginObject("binh.tran@example.com", "Password1!"), object : ICallbackResponse<LoginResponse> {
            override fun onSuccess(response: LoginResponse?) { reply = response }
            override fun onFail(error: String?) = throw AssertionError(error)
        })
        AppHost.await("the company list") { reply != null }
        AppPreferences.setString("RESPONSE_LOGIN", MISACommon.convertObjectToJson(reply!!))
        val data = reply!!.data!!
        val first = data.listTenant!!.first()
        var tenant: TenantResponse? = null
        LoginModel().loginWithTenant(RequestTenantLogin(data.accessToken?.token, data.misaid, first.tenantID), object : ICallbackResponse<TenantResponse> {
            override fun onSuccess(response: TenantResponse?) { tenant = response }
            override fun onFail(error: String?) = throw AssertionError(error)
        })
        AppHost.await("the session") { tenant != null }
        AppPreferences.setCacheUser(tenant!!.ternantData!!.user!!)
        AppPreferences.setString("COMPANY_NAME", first.tenantName)
        AppPreferences.setString("COMPANY_CODE", first.tenantCode)
    }

    /** Job 85: a user of two companies switches to the other; the server's session moves there, then the licence check runs. */
    @Test
    fun job85_switchCompany() {
        signInToFirstOfTwoCompanies()
        AppHost.launch(MainActivity::class.java)
        AppHost.click("More")
        AppHost.click("Acme Trading JSC")
        AppHost.await("the companies") { AppHost.top() is AloneFragmentActivity && AppHost.screenText().contains("Blue Sky Logistics") }
        AppHost.click("Blue Sky Logistics")
        AppHost.await("a session in the other company") {
            server.store.sessions.values.any { it.user.userName == "binh.tran@example.com" && it.tenant?.json?.get("tenantCode")?.asString == "BLUESKY" }
        }
        AppHost.await("the licence check") { called("checklicensesubscription") && AppHost.screenText().contains("No access to Tasks") }
        assertTrue(called("account/tenantsv2"))
    }

    /** Job 86: switching the background image off is kept and the main screen comes back without it. */
    @Test
    fun job86_backgroundTheme() {
        MISACache.getInstance().putBoolean("USING_BACKGROUND", true)
        val main = openMore()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.heightStatusBar).visibility)
        main.findViewById<SwitchCompat>(R.id.swUsingBackground).performClick()
        AppHost.await("the main screen again") { AppHost.top() is MainActivity && AppHost.top() !== main }
        assertFalse(MISACache.getInstance().getBoolean("USING_BACKGROUND", true))
        assertEquals(View.GONE, AppHost.top().findViewById<View>(R.id.heightStatusBar).visibility)
    }

    /** Job 87: the points page gets a fresh ID token from the server when none is cached. */
    @Test
    fun job87_pointsPage() {
        openMore()
        AppPreferences.setString("CACHE_MISA_ID_TOKEN", null)
        AppHost.click("Points programme")
        AppHost.await("the points page") { AppHost.top() is PointActivity }
        AppHost.await("the token refreshed") { called("account/refreshmisaidtoken") && AppHost.screenText().contains("Signed in to the points programme") }
    }

    /** Job 88: "Rate the app" opens the store page; "About the app" shows the version. */
    @Test
    fun job88_rateAndAbout() {
        openMore()
        AppHost.click("Rate the app")
        assertEquals("market://details?id=vn.com.cyretro.tms", AppHost.started.last().dataString)
        AppHost.click("About the app")
        AppHost.await("the about screen") { AppHost.top() is InfoApplicationActivity }
        assertTrue(AppHost.screenText(), AppHost.screenText().contains("R80"))
    }

    /** Job 89: log out unregisters the device's push token and returns to the intro. */
    @Test
    fun job89_logOut() {
        AppHost.googlePlayServices("device-token-9")
        openMore()
        AppHost.await("the device registered", 25000) { server.store.all("devices").isNotEmpty() }
        AppHost.click("Log out")
        AppHost.click("Yes")
        AppHost.await("the intro") { AppHost.top() is IntroActivity }
        AppHost.await("the device unregistered") { server.store.all("devices").isEmpty() }
        assertEquals("", AppPreferences.getStringDecrypt("COOKIE"))
    }

    /** Job 90: the survey test data screen is offered only while its flag is on. */
    @Test
    fun job90_fakeNpsData() {
        NPSFakeDataActivity.mIsUseFakeData = false
        openMore()
        assertFalse(AppHost.screenText().contains("Survey test data"))
        AppHost.reset()
        NPSFakeDataActivity.mIsUseFakeData = true
        try {
            AppHost.launch(MainActivity::class.java)
            AppHost.click("More")
            AppHost.click("Survey test data")
            AppHost.await("the test data screen") { AppHost.top() is NPSFakeDataActivity }
        } finally {
            NPSFakeDataActivity.mIsUseFakeData = false
        }
    }
}
