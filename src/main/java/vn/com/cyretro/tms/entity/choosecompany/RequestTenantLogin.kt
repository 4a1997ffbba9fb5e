package vn.com.cyretro.tms.entity.choosecompany

/**
 * Body of loginwithtenant.
 */
data class RequestTenantLogin(
    var token: String? = null,
    var misaUserID: String? = null,
    var tenantID: String? = null,
)
