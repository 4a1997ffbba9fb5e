/*
 * Reply of a tenant call: success, code, subCode and errorMessage, with a payload held in
 * ternantData.
 */
package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

class TenantResponse(
    var success: Boolean = false,
    var code: Int? = null,
    var subCode: Int? = null,
    var errorMessage: String? = null,
    @SerializedName("data")
    var ternantData: TernantData? = null,
) {
    @JvmName("ternantDataValue")
    fun getTernantData(): TernantData? = ternantData
}
