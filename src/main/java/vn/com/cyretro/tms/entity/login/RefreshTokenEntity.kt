package vn.com.cyretro.tms.entity.login

/**
 * Every field defaults to null and is a var, so instances can start empty.
 */
data class RefreshTokenEntity (
    var RefreshToken: String? = null,
    var UserID: String? = null,
    var TenantID: String? = null
)
