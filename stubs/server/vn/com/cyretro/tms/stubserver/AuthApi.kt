package vn.com.cyretro.tms.stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Sign-in of the stand-in server (AuthenAPI, the SSO pages, the update check and the licence check).
 * A plain stand-in: it knows the users of seed.json and answers as the app expects. The licence check
 * always refuses, with a blocking type.
 */
class AuthApi(private val server: StubServer) {
    private val store = server.store

    /** Logins waiting for a second step (company choice, one-time code), by the token handed out. */
    private val pending = ConcurrentHashMap<String, Store.User>()

    /** Forced two-factor set-ups by continue token, and SSO codes with their PKCE challenge. */
    private val continueTokens = ConcurrentHashMap<String, Store.User>()
    private val ssoCodes = ConcurrentHashMap<String, Pair<Store.User, String>>()

    fun register() {
        val a = "apis/authenapi/api/account/"
        server.route("POST", a + "login", open = true) { login(it) }
        server.route("POST", a + "loginwithtenant", open = true) { loginWithTenant(it) }
        server.route("GET", a + "tenantsv2") { tenants(it) }
        server.route("POST", a + "loginwithotpanotherway", open = true) { otpChannels(it, str(it.json, "token"), null) }
        server.route("POST", a + "resendotp", open = true) { otpChannels(it, str(it.json, "token"), str(it.json, "sendType")?.toIntOrNull()) }
        server.route("POST", a + "loginwithotp", open = true) { loginWithOtp(it) }
        server.route("POST", a + "reloginbytoken", open = true) { reLoginByToken(it) }
        server.route("POST", a + "refreshamistoken", open = true) { refresh(it) }
        server.route("GET", a + "refreshmisaidtoken", open = true) { refreshIdToken(it) }
        server.route("GET", a + "sso-callback", open = true) { ssoCallback(it) }
        server.route("POST", a + "checkupdate", open = true) { checkUpdate(it) }
        server.route("GET", "externallogin/login", open = true) { ssoLogin(it) }
        server.route("GET", "twofactor/setup", open = true) { twoFactorPage(it) }
        server.route("GET", "task/apis/taskmobileapi/api/license/checklicensesubscription") { licence() }
    }

    private fun login(req: StubServer.Request): StubServer.Reply {
        val user = store.user(str(req.json, "userName"))
        if (user == null || user.password != str(req.json, "password")) {
            return loginReply(false, 1, null, "The user name or password is incorrect.")
        }
        return secondStepOrSession(user)
    }

    /** After the password (or SSO): a one-time code, a forced two-factor set-up, a company choice, or the session. */
    private fun secondStepOrSession(user: Store.User): StubServer.Reply {
        if (user.flag("otp")) {
            val token = hold(user)
            return loginReply(false, 8, JsonObject().apply { add("accessToken", accessToken(token)) }, null)
        }
        if (user.flag("forceTwoFactor")) {
            val token = UUID.randomUUID().toString()
            continueTokens[token] = user
            val data = JsonObject()
            data.addProperty("continueToken", token)
            data.addProperty("url", server.baseUrl + "twofactor/setup?continueToken=" + token)
            return loginReply(false, 18, data, null)
        }
        return session(user)
    }

    /** A single-company user gets the session; one in several companies gets the list to choose from. */
    private fun session(user: Store.User): StubServer.Reply {
        val tenants = user.tenantIDs.mapNotNull { store.tenants[it] }
        if (tenants.size > 1) {
            val token = hold(user)
            val data = JsonObject()
            data.addProperty("isMultiTenants", true)
            data.add("listTenant", tenantList(tenants))
            data.add("accessToken", accessToken(token))
            data.add("user", userJson(user, null, null))
            data.addProperty("MISAID", user.userID)
            return loginReply(true, 0, data, null)
        }
        val s = store.open(user, tenants.firstOrNull())
        val data = JsonObject()
        data.add("user", userJson(user, s.tenant, s))
        data.add("accessToken", accessToken(s.id))
        data.addProperty("isMultiTenants", false)
        // A password near its end still signs in: success false with subCode 9, which the app accepts.
        if (user.flag("passwordExpiresSoon")) {
            return loginReply(false, 9, data, "Your password expires soon. Please change it.", s)
        }
        return loginReply(true, 0, data, null, s)
    }

    private fun loginWithTenant(req: StubServer.Request): StubServer.Reply {
        val user = pending[str(req.json, "token")]
            ?: return tenantReply(false, null, "Your sign-in has expired. Please sign in again.")
        val tenant = store.tenants[str(req.json, "tenantID")]
        if (tenant == null || tenant.tenantID !in user.tenantIDs) {
            return tenantReply(false, null, "You have no access to this company.")
        }
        val s = store.open(user, tenant)
        return tenantReply(true, s, null)
    }

    private fun tenants(req: StubServer.Request): StubServer.Reply {
        val user = req.session!!.user
        val data = JsonObject()
        data.add("accessToken", accessToken(hold(user)))
        data.add("listTenant", tenantList(user.tenantIDs.mapNotNull { store.tenants[it] }))
        return server.ok(data)
    }

    /**
     * The ways the code can be sent, and where it went: by email, or by SMS when the user asked for it
     * (resendotp sendType 1) and has a phone number. UserName is the address the code went to.
     */
    private fun otpChannels(req: StubServer.Request, token: String?, sendType: Int?): StubServer.Reply {
        val user = pending[token] ?: return server.fail("Your sign-in has expired. Please sign in again.")
        val json = user.json
        val email = json.get("email")?.asString
        val phone = json.get("mobile")?.asString
        val bySms = phone != null && (sendType == 1 || email == null)
        val data = JsonObject()
        data.add("AccessToken", accessToken(token!!))
        data.addProperty("UserName", if (bySms) phone else email)
        data.addProperty("Email", email)
        data.addProperty("PhoneNumber", phone)
        data.addProperty("UseEmail", !bySms && email != null)
        data.addProperty("UsePhoneNumber", bySms)
        data.addProperty("HasAuthenticatorApp", user.flag("authenticatorApp"))
        data.addProperty("UseAppAuthenticator", false)
        return server.ok(data)
    }

    private fun loginWithOtp(req: StubServer.Request): StubServer.Reply {
        val token = str(req.json, "token")
        val user = pending[token] ?: return loginReply(false, 1, null, "Your sign-in has expired. Please sign in again.")
        if (str(req.json, "OTP") != user.json.get("otpCode")?.asString) {
            return loginReply(false, 111, null, "The verification code is not correct.")
        }
        pending.remove(token)
        return session(user)
    }

    private fun reLoginByToken(req: StubServer.Request): StubServer.Reply {
        val user = continueTokens.remove(str(req.json, "token"))
            ?: return loginReply(false, 1, null, "Your sign-in has expired. Please sign in again.")
        return session(user)
    }

    private fun refresh(req: StubServer.Request): StubServer.Reply {
        val old = store.sessions.values.firstOrNull { it.refreshToken == str(req.json, "refreshToken") }
            ?: return server.fail("The refresh token is not valid.", code = 401)
        store.sessions.remove(old.id)
        val s = store.open(old.user, old.tenant)
        return server.ok(JsonObject().apply { add("user", userJson(s.user, s.tenant, s)) })
    }

    private fun refreshIdToken(req: StubServer.Request): StubServer.Reply {
        val s = store.sessions[req.query("sessionID") ?: ""]
            ?: store.sessions.values.firstOrNull { it.refreshToken == req.query("refreshToken") }
            ?: return server.fail("The session is not valid.", code = 401)
        return server.ok(idToken(s))
    }

    /** The SSO provider's page: signs in the seeded user linked to that provider, back to the app with a code. */
    private fun ssoLogin(req: StubServer.Request): StubServer.Reply {
        val provider = req.query("provider") ?: ""
        val user = store.users.firstOrNull { u -> u.json.getAsJsonArray("sso")?.any { it.asString.equals(provider, true) } == true }
            ?: return StubServer.Reply(404, "<html><body>No account linked to $provider</body></html>", type = "text/html")
        val returnUrl = req.query("returnUrl") ?: ""
        val params = returnUrl.substringAfter("?").split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val code = UUID.randomUUID().toString().replace("-", "")
        ssoCodes[code] = user to (params["code_challenge"] ?: "")
        val redirect = params["redirect_uri"] ?: ""
        val location = redirect + (if (redirect.contains("?")) "&" else "?") + "code=" + code
        return StubServer.Reply(302, "", mapOf("Location" to location), "text/html")
    }

    private fun ssoCallback(req: StubServer.Request): StubServer.Reply {
        val (user, challenge) = ssoCodes.remove(req.query("code") ?: "")
            ?: return loginReply(false, 1, null, "The sign-in code is not valid.")
        val digest = MessageDigest.getInstance("SHA-256").digest((req.query("codeVerifier") ?: "").toByteArray())
        if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != challenge) {
            return loginReply(false, 1, null, "The sign-in code is not valid.")
        }
        return secondStepOrSession(user)
    }

    /** The forced two-factor set-up page; its link is the URL the app takes as success (type=1). */
    private fun twoFactorPage(req: StubServer.Request): StubServer.Reply {
        val token = req.query("continueToken") ?: ""
        val done = server.baseUrl + "login?continueToken=" + token + "&type=1"
        return StubServer.Reply(
            200, "<html><body><h1>Two-step verification</h1><a href=\"$done\">Done</a></body></html>", type = "text/html"
        )
    }

    private fun checkUpdate(req: StubServer.Request): StubServer.Reply {
        val latest = store.settings.get("latestAppVersion")?.asInt ?: 0
        val version = str(req.json, "appVersion")?.toIntOrNull() ?: 0
        val reply = server.ok(null)
        if (version >= latest) return reply
        val o = com.google.gson.JsonParser.parseString(reply.body).asJsonObject
        // An older version is refused: success false with subCode 100 asks for the update.
        o.addProperty("success", false)
        o.addProperty("subCode", 100)
        return server.raw(o)
    }

    private fun licence(): StubServer.Reply {
        val data = JsonObject()
        data.addProperty("title", "No access to Tasks")
        data.addProperty("body", "Your company has no right to use the Tasks app. Please contact your administrator.")
        data.addProperty("type", 3)
        return server.ok(data)
    }

    private fun hold(user: Store.User): String {
        val token = UUID.randomUUID().toString()
        pending[token] = user
        return token
    }

    private fun accessToken(token: String) = JsonObject().apply {
        addProperty("token", token)
        addProperty("expiresIn", EXPIRES_IN)
    }

    private fun idToken(s: Store.Session) = JsonObject().apply {
        addProperty("accessToken", s.id)
        addProperty("refreshToken", s.refreshToken)
        addProperty("idToken", s.id)
        addProperty("expiresIn", EXPIRES_IN)
    }

    private fun tenantList(tenants: List<Store.Tenant>) = JsonArray().apply {
        tenants.forEach { t ->
            add(JsonObject().apply {
                addProperty("tenantID", t.tenantID)
                addProperty("tenantName", t.json.get("tenantName").asString)
                addProperty("tenantCode", t.json.get("tenantCode").asString)
            })
        }
    }

    /** The user as the app reads it (entity.login.User); with the session fields once there is one. */
    fun userJson(user: Store.User, tenant: Store.Tenant?, s: Store.Session?): JsonObject {
        val o = user.json.deepCopy()
        listOf("password", "tenants", "otp", "otpCode", "forceTwoFactor", "sso", "authenticatorApp", "passwordExpiresSoon").forEach { o.remove(it) }
        if (tenant != null) {
            o.addProperty("tenantID", tenant.tenantID)
            o.addProperty("tenantCode", tenant.json.get("tenantCode").asString)
            o.addProperty("tenantName", tenant.json.get("tenantName").asString)
            o.addProperty("tax", tenant.json.get("tax")?.asString)
        }
        if (s != null) {
            o.addProperty("sessionID", s.id)
            o.addProperty("refreshToken", s.refreshToken)
            o.addProperty("expiresInSeconds", EXPIRES_IN)
            o.add("misaIdToken", idToken(s))
        }
        return o
    }

    private fun loginReply(success: Boolean, subCode: Int, data: JsonObject?, message: String?, s: Store.Session? = null): StubServer.Reply {
        val o = JsonObject()
        o.addProperty("success", success)
        o.addProperty("code", 200)
        o.addProperty("subCode", subCode)
        o.addProperty("errorMessage", message)
        o.add("data", data)
        val headers = if (s != null) mapOf("Set-Cookie" to "x-sessionid=" + s.id + "; Path=/; HttpOnly") else emptyMap()
        return server.raw(o, headers)
    }

    /** TenantResponse: its data (TernantData) names its keys with capitals. */
    private fun tenantReply(success: Boolean, s: Store.Session?, message: String?): StubServer.Reply {
        val o = JsonObject()
        o.addProperty("success", success)
        o.addProperty("code", 200)
        o.addProperty("subCode", 0)
        o.addProperty("errorMessage", message)
        if (s != null) {
            val data = JsonObject()
            data.add("User", userJson(s.user, s.tenant, s))
            data.addProperty("IsMultiTenants", true)
            o.add("data", data)
        }
        val headers = if (s != null) mapOf("Set-Cookie" to "x-sessionid=" + s.id + "; Path=/; HttpOnly") else emptyMap()
        return server.raw(o, headers)
    }

    companion object {
        const val EXPIRES_IN = 86400

        /** A body field, its name matched without case (the app sends both UserName and userName). */
        fun str(o: JsonObject, name: String): String? =
            o.entrySet().firstOrNull { it.key.equals(name, true) }?.value?.takeIf { !it.isJsonNull }?.asString
    }
}
