package vn.com.cyretro.tms.base.entity

/**
 * Body of resendotp: the login token and the channel the code is sent through.
 */
class ResendOTPEntity(
    var token: String? = null,
    var sendType: Int? = null
)
