/*
 * Gson fills these mutable fields from the JSON keys named in SerializedName, and the accessors
 * below only read URL and ContinueToken under other names.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

class TernantData {
    @SerializedName("ContinueToken")
    var ContinueToken: String? = null

    @SerializedName("URL")
    var URL: String? = null

    @SerializedName("IsMultiTenants")
    var isMultiTenants: Boolean = false

    @SerializedName("User")
    var user: User? = null

    /**
     * JvmName keeps this from clashing with the getURL getter that Kotlin generates for the URL
     * property.
     */
    @JvmName("urlValue")
    fun getURL(): String? = URL

    // Other names callers read the fields under.
    val url: String?
        get() = URL

    val uRL: String?
        @JvmName("uRLAlias")
        get() = URL

    /**
     * The JVM getter is renamed because continueToken and ContinueToken would both compile to
     * getContinueToken.
     */
    val continueToken: String?
        @JvmName("continueTokenAlias")
        get() = ContinueToken

    @JvmName("continueTokenValue")
    fun getContinueToken(): String? = ContinueToken
}
