package vn.com.cyretro.tms.model

/**
 * Posted when the server forces two-factor setup during a silent re-login.
 */
data class EventForceTwoFactor(
    var url: String? = null,
    var continueToken: String? = null,
)
