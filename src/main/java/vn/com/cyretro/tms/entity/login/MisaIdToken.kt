/*
 * Access, refresh and id tokens with their lifetime, held on User.misaIdToken.
 */
package vn.com.cyretro.tms.entity.login

data class MisaIdToken(
    var accessToken: String? = null,
    var refreshToken: String? = null,
    var idToken: String? = null,
    var expiresIn: Int? = null,
)
