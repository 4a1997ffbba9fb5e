/*
 * Request body for a one-time code. Gson writes only the four annotated fields and skips the three
 * @Transient aliases, which exist only to fill those fields when the object is constructed.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

data class OTPEntity(

    @SerializedName("OTP")
    var OTP: String? = null,

    @SerializedName("UseAppAuthenticator")
    var useAppAuthenticator: Boolean? = false,

    @SerializedName("Remember")
    var Remember: Boolean? = null,

    @SerializedName("Token")
    var token: String? = null,
    // Other names callers give to the fields above; init copies them over.
    @Transient var code: String? = null,
    @Transient var requireOnEveryLogin: Boolean? = null,
    @Transient var rememberBrowser: Boolean? = null,
) {
    /**
     * code and rememberBrowser only fill fields that are still null. A non-null
     * requireOnEveryLogin always overrides, because useAppAuthenticator defaults to false and a
     * null check on it would never pass. For example, code = "1" with requireOnEveryLogin = true
     * gives OTP "1" and useAppAuthenticator true.
     */
    init {
        if (OTP == null) OTP = code
        if (requireOnEveryLogin != null) useAppAuthenticator = requireOnEveryLogin
        if (Remember == null) Remember = rememberBrowser
    }
}
