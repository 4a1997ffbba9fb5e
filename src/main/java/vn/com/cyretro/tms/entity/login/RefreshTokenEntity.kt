/*
 * Carries a refresh token with the user and tenant ids, each a nullable string that Gson maps by
 * name.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

data class RefreshTokenEntity (
    @SerializedName("RefreshToken")
    var refreshToken: String? = null,
    @SerializedName("UserID")
    var userID: String? = null,
    @SerializedName("TenantID")
    var tenantID: String? = null
)
