/*
 * Gson model of the choices offered for a one-time-code login. It holds the user's name, email and
 * phone, flags for the email, phone and authenticator-app channels, and an optional access token.
 * Every property is nullable, so an absent key yields null instead of false.
 */
package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.entity.login.AccessToken

class LoginWithOTPAnotherWay {
    /**
     * This stays null unless the JSON carries an AccessToken object.
     */
    @SerializedName("AccessToken")
    var accessToken: AccessToken? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("HasAuthenticatorApp")
    var hasAuthenticatorApp: Boolean? = null

    @SerializedName("UseAppAuthenticator")
    var useAppAuthenticator: Boolean? = null

    @SerializedName("PhoneNumber")
    var phoneNumber: String? = null

    @SerializedName("UseEmail")
    var useEmail: Boolean? = null

    @SerializedName("UsePhoneNumber")
    var usePhoneNumber: Boolean? = null

    @SerializedName("UserName")
    var userName: String? = null
}
