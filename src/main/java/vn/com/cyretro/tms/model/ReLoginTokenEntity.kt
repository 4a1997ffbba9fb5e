package vn.com.cyretro.tms.model

/**
 * Body of reloginbytoken: the continue token.
 */
data class ReLoginTokenEntity(
    var token: String? = null,
)
