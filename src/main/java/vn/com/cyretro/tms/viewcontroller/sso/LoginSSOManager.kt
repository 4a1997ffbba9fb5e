/*
 * Builds the browser addresses for signing in through an external SSO provider with an
 * authorization code plus PKCE (S256), and for signing out. Each call to buildLinkLoginSSO makes a
 * new random verifier, hashes it into a challenge, saves the verifier in AppPreferences under
 * CACHE_CODE_VERIFIER, and puts the challenge into an encoded returnUrl. logoutSSO reads the
 * cached environment URL to choose the test or production logout address, then opens it in a
 * browser intent. The verifier saved by the latest login link is the one that matches that link's
 * challenge.
 */
package vn.com.cyretro.tms.viewcontroller.sso

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Base64.NO_PADDING
import android.util.Base64.NO_WRAP
import android.util.Base64.URL_SAFE
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.UUID
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.utils.AppPreferences
import vn.com.cyretro.tms.utils.CacheEnvironment

/*
* Tạo require và response liên kết login SSO user
* */
class LoginSSOManager() {
    /**
     * CACHE_* values are preference keys, not URL parts; the space in SCOPE reaches the request
     * only through the URL-encoded returnUrl.
     */
    companion object {
        const val CACHE_IS_LOGIN_SSO = "CACHE_IS_LOGIN_SSO"
        const val SCOPE = "openid offline_access"
        const val CLIENT_ID = "YOUR_CLIENT_ID"
        const val RESPONSE_TYPE = "code"
        const val REDIRECT_URI = "https://app.example/login/ssocallback?app=TMSMobile"
        const val REDIRECT_URI_TEST = "https://testapp.example/login/ssocallback?app=TMSMobile"
        const val EXTERNAL_LOGIN_URI = "https://sso.example/externallogin/login?provider="
        const val EXTERNAL_LOGOUT_URI =
            "https://sso.example/account/logout?postLogoutRedirectUri=https://app.example/login/ssocallback?app=TMSMobile&clientid=YOUR_CLIENT_ID"
        const val EXTERNAL_LOGIN_URI_TEST = "https://sso-test.example/externallogin/login?provider="
        const val EXTERNAL_LOGOUT_URI_TEST =
            "https://sso-test.example/account/logout?postLogoutRedirectUri=https://testapp.example/login/ssocallback?app=TMSMobile&clientid=YOUR_CLIENT_ID"
        const val RESPONSE_MODE = "query"
        const val CACHE_CODE_VERIFIER = "CACHE_CODE_VERIFIER"
        const val CODE_CHALLENGE_METHOB = "S256"
    }

    /**
     * The challenge is the SHA-256 of the verifier's bytes, encoded as base64url with no padding
     * or line breaks; a 32-byte digest always gives 43 characters.
     */
    @Throws(NoSuchAlgorithmException::class)
    private fun getCodeChallenge(codeVerifier: String): String {
        val bytes = codeVerifier.toByteArray()
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        val digest = messageDigest.digest()
        return Base64.encodeToString(digest, URL_SAFE or NO_PADDING or NO_WRAP)
    }

    /**
     * 64 random bytes encode to 86 base64url characters (512 bits / 6 rounded up), which lies
     * inside the 43 to 128 length range PKCE allows.
     */
    private fun getCodeVerifier(): String {
        val secureRandom = SecureRandom()
        val bytes = ByteArray(64)
        secureRandom.nextBytes(bytes)
        return Base64.encodeToString(bytes, URL_SAFE or NO_PADDING or NO_WRAP)
    }

    /*
    * Sinh linkLogin sso user, mặc định login production, lấy domain sso = 1 để chuyển domain test
    * */
    @Throws(UnsupportedEncodingException::class, NoSuchAlgorithmException::class)
    fun buildLinkLoginSSO(
        isDomainTest: Boolean = false,
        provider: String,
    ): String {
        // A fresh UUID on each call, so two login links never share a state value.
        val state = UUID.randomUUID()
        val codeVerifier = getCodeVerifier()
        val codeChallenge = getCodeChallenge(codeVerifier)
        // Each call overwrites the previously stored verifier, so only the most recently built
        // link can be completed with the matching verifier.
        AppPreferences.setString(CACHE_CODE_VERIFIER, codeVerifier)
        // The callback is left unencoded here because the whole string, PKCE parameters included,
        // is URL-encoded once below; this keeps its & and = from splitting the outer query of the
        // login URL.
        val callback =
            "/connect/authorize/callback?client_id=$CLIENT_ID&response_type=$RESPONSE_TYPE&redirect_uri=$REDIRECT_URI&scope=$SCOPE&state=$state";
        var urlLinkLogin =
            "$EXTERNAL_LOGIN_URI${provider}&method=1&returnUrl=${
                URLEncoder.encode(
                    "$callback&code_challenge=$codeChallenge&code_challenge_method=$CODE_CHALLENGE_METHOB&response_mode=$RESPONSE_MODE",
                    "utf-8"
                )
            }";
        // The test branch rebuilds both the callback and the host, but reuses the same state and
        // challenge, so the stored verifier stays valid for whichever URL is returned.
        if (isDomainTest) {
            //Login domain TEST
            val callback =
                "/connect/authorize/callback?client_id=$CLIENT_ID&response_type=$RESPONSE_TYPE&redirect_uri=$REDIRECT_URI_TEST&scope=$SCOPE&state=$state";
            urlLinkLogin =
                "$EXTERNAL_LOGIN_URI_TEST${provider}&method=1&returnUrl=${
                    URLEncoder.encode(
                        "$callback&code_challenge=$codeChallenge&code_challenge_method=$CODE_CHALLENGE_METHOB&response_mode=$RESPONSE_MODE",
                        "utf-8"
                    )
                }";
        }
        return urlLinkLogin
    }


    /*
    * Mở intent trình duyệt để logout Auth, logout auth sẽ chuyển về /login/ssocallback
    * */
    fun logoutSSO(context: Context){
        try {
            // With no cached value, the production URL is the default; a null result becomes "",
            // which does not contain the test host and so selects production.
            val domainCache = CacheEnvironment.getString("URL_ENVIRONMENT", "https://app.example") ?: ""
            val isDomainTest = domainCache.contains("testapp.example")
            // buildLinkLogoutSSO reads no instance state, so a new instance gives the same result
            // as this one.
            val linkLogout = LoginSSOManager().buildLinkLogoutSSO(isDomainTest)
            val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(linkLogout))
            context.startActivity(intent)
        }catch (ex: Exception){
            // Any failure, such as no activity able to handle ACTION_VIEW, is passed to the shared
            // handler instead of propagating to the caller.
            MISACommon.handleException(ex, "loginSocial")
        }
    }

    /*
    * Sinh linkLogout sso user, mặc định logout production, lấy domain sso = 1 để chuyển domain test
    * */
    fun buildLinkLogoutSSO(
        isDomainTest: Boolean = false,
    ): String {
        return if (isDomainTest) EXTERNAL_LOGOUT_URI_TEST else EXTERNAL_LOGOUT_URI;
    }
}
