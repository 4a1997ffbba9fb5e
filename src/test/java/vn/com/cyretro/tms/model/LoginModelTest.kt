/*
 * Runs LoginModel against the test server provided by AppTest, then checks which ICallbackResponse
 * method fired and what ended up in AppPreferences and in the server's session store. login and
 * the local choose wrap each call in a Reply and block in AppHost.await until some callback has
 * fired. The first test uses one account per reply subCode, and the second the company choice of a
 * multi-company account. The third walks reLogin's three paths, changing preferences between steps
 * so that the next path is taken.
 */
package vn.com.cyretro.tms.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import vn.com.cyretro.tms.entity.choosecompany.RequestTenantLogin
import vn.com.cyretro.tms.entity.login.LoginObject
import vn.com.cyretro.tms.entity.login.LoginResponse
import vn.com.cyretro.tms.entity.login.TenantResponse
import vn.com.cyretro.tms.host.AppHost
import vn.com.cyretro.tms.model.callbackmodel.ICallbackResponse
import vn.com.cyretro.tms.testing.AppTest
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.viewcontroller.login.LoginActivity

/** LoginModel's branches (jobs 1, 3, 6-8): the reply's subCode, the company choice, the re-login order. */
class LoginModelTest : AppTest() {

    /** Which callback the model called, and with what. */
    private class Reply<T> : ICallbackResponse<T> {
        /**
         * Name of the first callback fired; it stays null until then, which is what the awaits
         * poll.
         */
        var outcome: String? = null
        var value: Any? = null

        override fun onSuccess(response: T?) = done("success", response)
        override fun onFail(error: String?) = done("fail", error)
        override fun onTwoFactorAuth(response: LoginResponse?) = done("twoFactor", response)
        override fun onForceTwoFactor(responseLogin: LoginResponse) = done("forceTwoFactor", responseLogin)

        /**
         * Only the first callback is kept, so a later callback cannot change the outcome being
         * asserted.
         */
        private fun done(what: String, with: Any?) {
            if (outcome == null) {
                outcome = what
                value = with
            }
        }
    }

    private fun login(user: String, password: String = "Password1!"): Reply<LoginResponse> {
        val reply = Reply<LoginResponse>()
        LoginModel().login(LoginObject(user, password), reply)
        AppHost.await("the reply for $user") { reply.outcome != null }
        return reply
    }

    /**
     * The session id the model stores encrypted under COOKIE.
     */
    private fun cookie() = AppPreferences.getStringDecrypt("COOKIE")

    @Test
    fun loginRepliesBySubCode() {
        // 9 (password near its end): accepted though not a success; the session and its refresh token are kept.
        assertEquals("success", login("giang.do@example.com").outcome)
        // single() also checks that exactly one session exists after this login.
        val session = server.store.sessions.values.single()
        assertEquals(session.id, cookie())
        assertEquals(session.refreshToken, AppPreferences.getString("CACHE_REFRESH_TOKEN"))
        assertEquals(session.tenant!!.tenantID, AppPreferences.getString("TENANT_ID"))
        // Asserts that a password login leaves nothing stored under CACHE_PASSWORD.
        assertNull(AppPreferences.getString("CACHE_PASSWORD"))
        // 8: the one-time code step; 18: the forced set-up page with its continue token.
        assertEquals("twoFactor", login("chi.le@example.com").outcome)
        val forced = login("dung.pham@example.com")
        assertEquals("forceTwoFactor", forced.outcome)
        // The forced set-up URL must carry the continue token returned alongside it.
        assertTrue((forced.value as LoginResponse).data!!.url!!.contains((forced.value as LoginResponse).data!!.continueToken!!))
        // Anything else fails with the server's message.
        assertEquals("The user name or password is incorrect.", login("an.nguyen@example.com", "wrong").value)
        // The one-time code, forced set-up and wrong-password replies each added no session to the
        // first one.
        assertEquals(1, server.store.sessions.size)
    }

    @Test
    fun companyChoiceOpensTheSessionOfTheChosenCompany() {
        // A multi-company account gets its company list and an access token but no session until a
        // company is chosen.
        val data = (login("binh.tran@example.com").value as LoginResponse).data!!
        assertEquals(true, data.isMultiTenants)
        assertEquals(listOf("ACME", "BLUESKY"), data.listTenant!!.map { it.tenantCode })
        assertTrue(server.store.sessions.isEmpty())

        fun choose(tenantID: String): Reply<TenantResponse> {
            val reply = Reply<TenantResponse>()
            LoginModel().loginWithTenant(RequestTenantLogin(data.accessToken!!.token!!, data.MISAID!!, tenantID), reply)
            AppHost.await("the company reply") { reply.outcome != null }
            return reply
        }
        // An ID outside the account's list fails with the server's message.
        assertEquals("You have no access to this company.", choose("8f1d2c4e-0009-4a6b-9c1d-000000000009").value)
        // Index 1 is BLUESKY, following the list order asserted above.
        assertEquals("success", choose(data.listTenant!![1].tenantID!!).outcome)
        val session = server.store.sessions.values.single()
        assertEquals("BLUESKY", session.tenant!!.json.get("tenantCode").asString)
        assertEquals(session.id, cookie())
    }

    @Test
    fun reLoginTriesSsoThenRefreshTokenThenPassword() {
        val app = RuntimeEnvironment.getApplication()
        signIn()
        val first = server.store.sessions.values.single()
        // A refresh token: renewed through refreshamistoken, the old session gives way.
        var renewed = false
        // The callback only sets a flag; the wait polls that flag before the session store is
        // read.
        LoginModel().reLogin(app) { renewed = true }
        AppHost.await("the renewed session") { renewed }
        val second = server.store.sessions.values.single()
        assertNotEquals(first.id, second.id)
        assertEquals(second.id, cookie())
        assertTrue(called("account/refreshamistoken"))

        // No refresh token: the saved credentials are replayed; the session comes from Set-Cookie.
        AppPreferences.clearByKey("CACHE_REFRESH_TOKEN")
        AppPreferences.putStringEncrypt("CACHE_MISA_ID", "an.nguyen@example.com")
        AppPreferences.putStringEncrypt("CACHE_PASSWORD", "Password1!")
        LoginModel().reLogin(app) {}
        // The callback is not used here, so the wait polls for a second session and a cookie
        // different from the renewed one.
        AppHost.await("the replayed login") { server.store.sessions.size == 2 && cookie() != second.id }
        assertEquals(server.store.sessions.values.single { it.id != second.id }.id, cookie())

        // An SSO session has no password to replay: straight to the login screen, nothing sent.
        AppHost.settle(1000)
        AppPreferences.setBoolean("CACHE_IS_LOGIN_SSO", true)
        val calls = server.calls.size
        LoginModel().reLogin(app) {}
        AppHost.await("the login screen") { AppHost.started.any { it.component?.className == LoginActivity::class.java.name } }
        // Only calls made after the baseline, lowercased for matching.
        val sent = server.calls.drop(calls).map { it.lowercase() }
        assertTrue(sent.none { it.contains("account/login") || it.contains("refreshamistoken") })
        // The stored session is cleared when reLogin sends the user to the login screen.
        assertEquals("", cookie())
    }
}
