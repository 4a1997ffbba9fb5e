/*
 * An access token and its expiresIn; getToken is JVM-renamed to tokenValue to avoid a getter
 * clash.
 */
package vn.com.cyretro.tms.entity.login

data class AccessToken(
    var token: String? = null,
    var expiresIn: Int? = null,
) {
    @JvmName("tokenValue")
    fun getToken(): String? = token
}
