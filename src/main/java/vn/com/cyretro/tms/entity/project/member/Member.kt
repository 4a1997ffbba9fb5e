package vn.com.cyretro.tms.entity.project.member

import android.content.Context
import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue

/**
 * The item type is handed to Model, and rows default to the plain member type.
 */
class Member(
        @SerializedName("JobPositionName")//Chức vụ | JobPositionName,
        var JobPositionName: String? = null,
        @SerializedName("OrganizationUnitName")//Đơn vị | OrganizationUnitName,
        var OrganizationUnitName: String? = null,
        var OrganizationUnitID: String? = null,
        @SerializedName("UserID")
        var UserID: String? = null,
        @SerializedName("FullName")//Họ tên | FullName,
        var FullName: String? = null,
        @SerializedName("Avatar")//Ảnh đại diện
        var Avatar: String? = null,
        var AvatarLink: String? = null,
        @SerializedName("Email")
        var Email: String? = null,
        @SerializedName("RoleType")//Quyền | RoleType,
        var RoleType: Int? = null,
        var RoleName: String? = null,
        var RoleID: String? = null,
        var RoleCode: String? = null,
        open val type: Int = EMemberType.MEMBER_ITEM.code,// Loại item
        @SerializedName("ProjectUserID")
        var ProjectUserID: Int? = null,
        @SerializedName("ProjectID")
        var ProjectID: Int? = null,
        @SerializedName("AvatarColor")
        var AvatarColor: String? = null,
        @SerializedName("ProjectName")
        var ProjectName: String? = null,//Tên dự án
        @SerializedName("State")
        var State: Int? = null,
        @SerializedName("TenantID")
        var TenantID: String? = null,
        @SerializedName("CreatedDate")
        var CreatedDate: String? = null,
        @SerializedName("CreatedBy")
        var CreatedBy: String? = null,
        @SerializedName("ModifiedDate")
        var ModifiedDate: String? = null,
        @SerializedName("ModifiedBy")
        var ModifiedBy: String? = null,
        @SerializedName("EditVersion")
        var EditVersion: String? = null,
        @SerializedName("OldData")
        var OldData: String? = null,
        @SerializedName("DepartmentUserID")
        var departmentUserID: Int? = null,
        @SerializedName("IsInvolved")
        var IsInvolved: Any? = null,
        @SerializedName("Mobile")
        var Mobile: String? = null,
        var iconID: Int? = null,
        var TaskPeopleInvolvedID: Int? = null,
        var MISAIDEmail: String? = null,
        var isCheck: Boolean? = false,
        var IsAdmin: Boolean? = false,
        @SerializedName("JobPositionID")
        var JobPositionID: String? = null
) : Model(type) {
    // Gson skips transient fields, so this and Level keep their defaults after parsing.
    @Transient
    var isUseJobPositionNameToDisplay: Boolean = true

    @Transient
    var Level: Int? = null


    // Setting the start recomputes the inclusive end from the current length, so start 5 with
    // length 3 gives end 7.
    var StartPosition: Int = 0
        set(value) {
            field = value
            EndPosition = value + Lenght - 1
        }
    // Only derived from start and length, and never assigned from outside.
    var EndPosition: Int = 0
        private set

    // Setting the length also recomputes the end, so either may be set first. A length of 0 leaves
    // the end one before the start.
    var Lenght: Int = 0
        set(value) {
            field = value
            EndPosition = StartPosition + value - 1
        }


    var isSelect: Boolean = false


    var IsRemove = false

    var isUnAssignMember: Boolean = false

    // Returns an empty string when RoleType is null or matches none of the three role codes.
    fun getRoleName(context: Context): String {
        var roleName = ""
        when (RoleType) {
            EMemberRoleValue.ADMIN.code -> {
                roleName = EMemberRoleValue.ADMIN.getTitle(context)
            }
            EMemberRoleValue.MEMBER.code -> {
                roleName = EMemberRoleValue.MEMBER.getTitle(context)
            }
            EMemberRoleValue.LIMIT.code -> {
                roleName = EMemberRoleValue.LIMIT.getTitle(context)
            }
        }
        return roleName
    }
}
