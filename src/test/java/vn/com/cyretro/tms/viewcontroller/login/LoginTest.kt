package vn.com.cyretro.tms.viewcontroller.login

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.SplashActivity
import vn.com.cyretro.tms.application.contentproviders.SharedProvider
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.common.twofactorwebview.ForceTwoFactorActivity
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.stubserver.StubServer
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheLanguage
import vn.com.cyretro.tms.viewcontroller.MainActivity
import vn.com.cyretro.tms.viewcontroller.intro.IntroActivity
import vn.com.cyretro.tms.viewcontroller.intro.LoginAccountOptionDialog
import vn.com.cyretro.tms.viewcontroller.login.twoverification.TwoFactorAuthActivity

/** Jobs 2 to 10: the intro and the login screen, reached from the launcher. */
class LoginTest : AppTest() {

    private fun openLogin(): LoginActivity {
        AppHost.launch(SplashActivity::class.java)
        AppHost.await("the intro screen") { AppHost.top() is IntroActivity }
        AppHost.top().findViewById<android.view.View>(R.id.btnLogin).performClick()
        AppHost.await("the login screen") { AppHost.top() is LoginActivity }
        return AppHost.top() as LoginActivity
    }

    private fun typeAndSignIn(login: LoginActivity, user: String, password: String) {
        login.findViewById<EditText>(R.id.edtID).setText(user)
        login.findViewById<EditText>(R.id.edtPassword).setText(password)
        login.findViewById<android.view.View>(R.id.lnLogin).performClick()
    }

    private fun sessionsOf(user: String) = server.store.sessions.values.filter { it.user.userName == user }

    /** Job 3: an empty field is caught on the screen, a wrong password shows the server's message, no Tasks app is refused, the right one signs in. */
    @Test
    fun job3LogInWithUserAndPassword() {
        val login = openLogin()
        typeAndSignIn(login, "an.nguyen@example.com", "")
        AppHost.settle(500)
        assertEquals("Please fill in this field.", ShadowToast.getTextOfLatestToast())
        assertFalse(called("account/login"))

        typeAndSignIn(login, "an.nguyen@example.com", "wrong")
        AppHost.await("the server's refusal") { ShadowToast.getTextOfLatestToast() == "The user name or password is incorrect." }
        assertTrue(sessionsOf("an.nguyen@example.com").isEmpty())

        // A user whose company gives no Tasks app is turned back before the licence check.
        typeAndSignIn(login, "em.vo@example.com", "Password1!")
        AppHost.await("the refusal") { ShadowToast.getTextOfLatestToast() == "Your company account has no access to the Tasks application." }
        assertFalse(called("license/checklicensesubscription"))

        typeAndSignIn(login, "an.nguyen@example.com", "Password1!")
        // Signed in, the app checks the licence and stops at its own dialog (the stand-in always refuses).
        AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
        assertTrue(called("license/checklicensesubscription"))
        assertEquals(1, sessionsOf("an.nguyen@example.com").size)
    }

    /** Job 9: forgot password opens the browser at the reset page for the typed ID; the title opens the web app. */
    @Test
    fun job9ForgotPasswordAndWebApp() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.edtID).setText("an.nguyen@example.com")
        login.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        AppHost.settle(300)
        val reset = AppHost.started.last()
        assertEquals(Intent.ACTION_VIEW, reset.action)
        assertEquals("https://id.portal.example/account/forgotpassword?returnUrl=%2Fconnect&username=an.nguyen%40example.com", reset.dataString)

        login.findViewById<TextView>(R.id.tvTitle).performClick()
        AppHost.settle(300)
        val web = AppHost.started.last()
        assertEquals(Intent.ACTION_VIEW, web.action)
        assertEquals(server.baseUrl.trimEnd('/'), web.dataString)
    }

    /** Job 4: the domain typed on the screen is the server signed in to ("https://" + domain). */
    @Test
    fun job4LogInToChosenDomain() {
        val domainServer = StubServer(tls = true).start()
        try {
            val login = openLogin()
            login.findViewById<android.view.View>(R.id.rlEnvironment).performClick()
            AppHost.settle(300)
            login.findViewById<EditText>(R.id.edtEnvironment).setText("localhost:" + domainServer.port)
            typeAndSignIn(login, "an.nguyen@example.com", "Password1!")
            AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
            assertEquals(1, domainServer.store.sessions.values.count { it.user.userName == "an.nguyen@example.com" })
            assertTrue(domainServer.calls.any { it.contains("license/checklicensesubscription", true) })
            assertFalse(called("account/login"))
        } finally {
            domainServer.stop()
        }
    }

    /** Job 6: a user of two companies picks one; the session and the saved company are that one. */
    @Test
    fun job6ChooseCompany() {
        typeAndSignIn(openLogin(), "binh.tran@example.com", "Password1!")
        AppHost.await("the company list") { AppHost.top() is TenantActivity && AppHost.screenText().contains("Blue Sky Logistics") }
        assertTrue(AppHost.screenText().contains("Acme Trading JSC"))
        AppHost.click("Blue Sky Logistics")
        AppHost.click("Continue")
        AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
        val session = sessionsOf("binh.tran@example.com").single()
        assertEquals("BLUESKY", session.tenant!!.json.get("tenantCode").asString)
        assertEquals(session.tenant!!.tenantID, AppPreferences.getString("TENANT_ID"))
        assertEquals("Blue Sky Logistics", AppPreferences.getString("COMPANY_NAME"))
    }

    /** Job 10: a language picked on the login screen is kept and the screen comes back in it. */
    @Test
    fun job10ChangeLanguage() {
        val login = openLogin()
        login.findViewById<android.view.View>(R.id.lnSelectLanguage).performClick()
        AppHost.settle(300)
        AppHost.click("German")
        AppHost.await("the login screen in German") { AppHost.top() !== login && AppHost.top() is LoginActivity && AppHost.screenText().contains("Anmelden") }
        assertEquals("de", CacheLanguage.getString("CACHE_LANGUAGE"))
        assertTrue(AppHost.screenText().contains("Passwort vergessen?"))
    }

    /** A sibling app's provider, holding the logins it saved. */
    private fun saved(authority: String, vararg emails: String) = ShadowContentResolver.registerProviderInternal(authority, object : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf("LoginAccount")).apply {
            emails.forEach { addRow(arrayOf(MISACommon.encrypt("""{"email":"$it","loginName":"$it","password":"Password1!"}"""))) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    })

    /** Job 2: sibling apps' saved logins are offered once each on the intro; the account tapped is the one signed in. */
    @Test
    fun job2SuggestedAccountFromSiblingApp() {
        // An is saved by both apps: whichever answers first, the third row is another person, who must be the one signed in
        // (Chi here without her one-time code, so that both sign straight in).
        saved("com.cyretro.amis.platform.SharedProvider", "an.nguyen@example.com", "giang.do@example.com")
        saved("com.cyretro.amis.recruitment.SharedProvider", "an.nguyen@example.com", "chi.le@example.com")
        server.store.user("chi.le@example.com")!!.json.remove("otp")

        AppHost.launch(SplashActivity::class.java)
        val rows = { AppHost.find(TextView::class.java) { it.id == R.id.tvAccountLogin }.map { it.text.toString() } }
        AppHost.await("the suggested accounts") { AppHost.top() is IntroActivity && rows().size == 3 }
        val third = rows()[2]
        AppHost.click(third)
        AppHost.click("Continue")
        AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
        assertEquals(1, sessionsOf(third).size)
        assertTrue(sessionsOf("an.nguyen@example.com").isEmpty())
    }

    /** Job 2: re-created with the screen (a rotation), the intro pages keep their titles and the suggestions are offered once, with their account. */
    @Test
    fun job2IntroRecreated() {
        saved("com.cyretro.amis.platform.SharedProvider", "giang.do@example.com")
        AppHost.launch(SplashActivity::class.java)
        val rows = { AppHost.find(TextView::class.java) { it.id == R.id.tvAccountLogin }.map { it.text.toString() } }
        AppHost.await("the suggested account") { AppHost.top() is IntroActivity && rows() == listOf("giang.do@example.com") }
        val intro = AppHost.top()
        intro.recreate()
        AppHost.await("the intro again, with its account") { AppHost.top() !== intro && rows() == listOf("giang.do@example.com") }
        val titles = AppHost.find(TextView::class.java) { it.id == R.id.tvTitle }.map { it.text.toString() }
        assertTrue(titles.toString(), titles.isNotEmpty() && titles.all { it.isNotBlank() })
        assertEquals(1, (AppHost.top() as IntroActivity).supportFragmentManager.fragments.count { it is LoginAccountOptionDialog })
    }

    /** Job 2, the other side: a sibling app that removes or changes one login in this app's provider touches that row alone. */
    @Test
    fun job2ASiblingChangesOneSavedLoginOnly() {
        val resolver = org.robolectric.RuntimeEnvironment.getApplication().contentResolver
        listOf("a", "b", "c").forEach { resolver.insert(SharedProvider.CONTENT_URI, ContentValues().apply { put("LoginAccount", it) }) }
        assertEquals(1, resolver.delete(SharedProvider.CONTENT_URI, "LoginAccount = ?", arrayOf("a")))
        assertEquals(1, resolver.update(SharedProvider.CONTENT_URI, ContentValues().apply { put("LoginAccount", "d") }, "LoginAccount = ?", arrayOf("b")))
        val left = resolver.query(SharedProvider.CONTENT_URI, null, null, null, null)!!.use { c -> List(c.count) { c.moveToPosition(it); c.getString(c.getColumnIndex("LoginAccount")) } }
        assertEquals(listOf("d", "c"), left.takeLast(2))
    }

    /** Job 5: SSO opens the provider's page in the browser; the app link it sends back signs in. */
    @Test
    fun job5SignInWithSso() {
        openLogin().findViewById<View>(R.id.ivLoginWithGoogle).performClick()
        AppHost.settle(300)
        val page = AppHost.started.last()
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.startsWith("https://sso.example/externallogin/login?provider=Google"))
        // The browser: the provider's page (here the stand-in) redirects to the app link with a code.
        val back = browse(page.dataString!!.replace("https://sso.example/", server.baseUrl)).getHeaderField("Location")
        assertTrue(back, back.startsWith("https://app.example/login/ssocallback?app=TMSMobile&code="))
        AppHost.launch(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(back)))
        AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
        assertTrue(called("account/sso-callback"))
        assertEquals(1, sessionsOf("an.nguyen@example.com").size)
    }

    /** Job 7: a one-time code: switch to SMS (resent), a wrong code is refused, the right one signs in. */
    @Test
    fun job7OneTimeCode() {
        typeAndSignIn(openLogin(), "chi.le@example.com", "Password1!")
        AppHost.await("the code screen") { AppHost.top() is TwoFactorAuthActivity && AppHost.screenText().contains("email address of chi.le@example.com") }
        AppHost.click("Try another way")
        AppHost.click("Receive a code by SMS at +84 901 000 003")
        AppHost.await("the code sent by SMS") { AppHost.screenText().contains("phone number of +84 901 000 003") }
        assertTrue(called("account/resendotp"))

        val screen = AppHost.top()
        screen.findViewById<EditText>(R.id.edtVerificationCode).setText("111111")
        AppHost.click("Verify")
        AppHost.await("the refusal") { AppHost.screenText().contains("The verification code is incorrect.") }
        screen.findViewById<EditText>(R.id.edtVerificationCode).setText("246810")
        AppHost.click("Verify")
        AppHost.await("the main screen and its licence dialog") { AppHost.top() is MainActivity && AppHost.screenText().contains("No access to Tasks") }
        assertEquals(1, sessionsOf("chi.le@example.com").size)
    }

    /** Job 8: forced two-step set-up in a web page; its success link signs in with the continue token. */
    @Test
    fun job8ForcedTwoFactorPage() {
        typeAndSignIn(openLogin(), "dung.pham@example.com", "Password1!")
        AppHost.await("the set-up page") { AppHost.top() is ForceTwoFactorActivity }
        // The page stays while the user sets up: its resume's licence check has no session to renew.
        AppHost.settle(2000)
        assertTrue(AppHost.top() is ForceTwoFactorActivity)
        val webView = AppHost.top().findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        // The page as the WebView shows it; the user taps its link.
        val html = browse(url).inputStream.bufferedReader().readText()
        val link = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1]
        val tap = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, tap))
        AppHost.await("the licence dialog") { AppHost.screenText().contains("No access to Tasks") }
        assertTrue(called("account/reloginbytoken"))
        assertEquals(1, sessionsOf("dung.pham@example.com").size)
    }

    /** A GET as the browser makes it, without following redirects. */
    private fun browse(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false; responseCode }
}
