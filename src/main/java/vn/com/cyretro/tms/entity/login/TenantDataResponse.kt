/*
 * An access token paired with a list of tenants.
 */
package vn.com.cyretro.tms.entity.login

data class TenantDataResponse(
    var accessToken: AccessToken? = null,
    var listTenant: ArrayList<ListTenantItem>? = null,
)
