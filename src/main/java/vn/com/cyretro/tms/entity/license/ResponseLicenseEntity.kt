package vn.com.cyretro.tms.entity.license

/**
 * An upload refused for licence reasons (SubCode 2) with the licence message.
 */
data class ResponseLicenseEntity(
    var success: Boolean? = null,
    var code: Int? = null,
    var subCode: Int? = null,
    var errorMessage: String? = null,
    var data: LicenseEntity? = null,
)
