package vn.com.cyretro.tms.entity

/**
 * Every field defaults to null, so a link may carry any subset.
 */
data class DeepLinkEntity (
    var Type:String? = null, //Không bắt buộc
    var ProjectID:String? = null, //Không bắt buộc
    var DepartmentID:String? = null, //Không bắt buộc
    var taskID:String? = null, // Không bắt buộc
    var companyCode:String? = null,
    var SSOCode:String? = null //Không bắt buộc
)
