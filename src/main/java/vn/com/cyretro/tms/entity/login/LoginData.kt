/*
 * The login reply's data: the user, an access token, tenant choices and further login fields.
 */
package vn.com.cyretro.tms.entity.login

data class LoginData(
    var user: User? = null,
    var accessToken: AccessToken? = null,
    var isMultiTenants: Boolean? = null,
    var listTenant: ArrayList<ListTenantItem>? = null,
    var MISAID: String? = null,
    var continueToken: String? = null,
    var url: String? = null,
) {
    /**
     * misaid is a read-only lower-case alias of MISAID, with no separate storage.
     */
    val misaid: String?
        get() = MISAID

    @JvmName("listTenantValue")
    fun getListTenant(): ArrayList<ListTenantItem>? = listTenant

    @JvmName("accessTokenValue")
    fun getAccessToken(): AccessToken? = accessToken

    /**
     * Same value as misaid; the JvmName avoids clashing with MISAID's own getter.
     */
    @JvmName("misaidValue")
    fun getMISAID(): String? = MISAID
}
