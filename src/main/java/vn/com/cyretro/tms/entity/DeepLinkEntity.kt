package vn.com.cyretro.tms.entity

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a link may carry any subset.
 */
data class DeepLinkEntity (
    @SerializedName("Type")
    var type:String? = null, //Không bắt buộc
    @SerializedName("ProjectID")
    var projectID:String? = null, //Không bắt buộc
    @SerializedName("DepartmentID")
    var departmentID:String? = null, //Không bắt buộc
    var taskID:String? = null, // Không bắt buộc
    var companyCode:String? = null,
    var SSOCode:String? = null //Không bắt buộc
) {
    @JvmName("ssoCodeValue")
    fun getSSOCode(): String? = SSOCode
}
