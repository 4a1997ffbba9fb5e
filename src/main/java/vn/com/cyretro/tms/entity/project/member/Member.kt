/*
 * Holds one project member as read from JSON by Gson through the SerializedName keys, and also
 * serves as a list row through Model, whose row kind comes from memberType or defaults to
 * EMemberType.MEMBER_ITEM.code. The init block fills userID, fullName and iconID from alternative
 * constructor arguments, but only when the main field is null. startPosition and lenght together
 * keep endPosition equal to start + length - 1. getRoleName turns roleType into a localized title,
 * and the capitalized properties at the end read and write the same fields as their lower-case
 * versions.
 */
package vn.com.cyretro.tms.entity.project.member

import android.content.Context
import com.google.gson.annotations.SerializedName
import vn.com.cyretro.tms.customview.recyclerviews.Model
import vn.com.cyretro.tms.viewcontroller.main.projects.projectinformation.bottomsheet.EMemberRoleValue

/**
 * type is computed before Model's constructor runs and is passed to it, so memberType = null gives
 * EMemberType.MEMBER_ITEM.code, while memberType = 3 makes the row kind 3.
 */
class Member(
        @SerializedName("JobPositionName")//Chức vụ | JobPositionName,
        var jobPositionName: String? = null,
        @SerializedName("OrganizationUnitName")//Đơn vị | OrganizationUnitName,
        var organizationUnitName: String? = null,
        @SerializedName("OrganizationUnitID")
        var organizationUnitID: String? = null,
        @SerializedName("UserID")
        var userID: String? = null,
        @SerializedName("FullName")//Họ tên | FullName,
        var fullName: String? = null,
        @SerializedName("Avatar")//Ảnh đại diện
        var avatar: String? = null,
        @SerializedName("AvatarLink")
        var avatarLink: String? = null,
        @SerializedName("Email")
        var email: String? = null,
        @SerializedName("RoleType")//Quyền | RoleType,
        var roleType: Int? = null,
        @SerializedName("RoleName")
        var roleName: String? = null,
        @SerializedName("RoleID")
        var roleID: String? = null,
        @SerializedName("RoleCode")
        var roleCode: String? = null,
        memberType: Int? = null,
        open val type: Int = memberType ?: EMemberType.MEMBER_ITEM.code,// Loại item
        @SerializedName("ProjectUserID")
        var projectUserID: Int? = null,
        @SerializedName("ProjectID")
        var projectID: Int? = null,
        @SerializedName("AvatarColor")
        var avatarColor: String? = null,
        @SerializedName("ProjectName")
        var projectName: String? = null,//Tên dự án
        @SerializedName("State")
        var state: Int? = null,
        @SerializedName("TenantID")
        var tenantID: String? = null,
        @SerializedName("CreatedDate")
        var createdDate: String? = null,
        @SerializedName("CreatedBy")
        var createdBy: String? = null,
        @SerializedName("ModifiedDate")
        var modifiedDate: String? = null,
        @SerializedName("ModifiedBy")
        var modifiedBy: String? = null,
        @SerializedName("EditVersion")
        var editVersion: String? = null,
        @SerializedName("OldData")
        var oldData: String? = null,
        @SerializedName("DepartmentUserID")
        var departmentUserID: Int? = null,
        @SerializedName("IsInvolved")
        var isInvolved: Any? = null,
        @SerializedName("Mobile")
        var mobile: String? = null,
        var iconID: Int? = null,
        @SerializedName("TaskPeopleInvolvedID")
        var taskPeopleInvolvedID: Int? = null,
        var MISAIDEmail: String? = null,
        var isCheck: Boolean? = false,
        var IsAdmin: Boolean? = false,
        @SerializedName("JobPositionID")
        var jobPositionID: String? = null,
        @Transient
        var employeeName: String? = null,
        // Other names callers give the user's id, name and icon.
        memberID: String? = null,
        memberId: String? = null,
        userId: String? = null,
        userid: String? = null,
        id: String? = null,
        accountId: String? = null,
        recordID: String? = null,
        assigneeID: String? = null,
        assignUserID: String? = null,
        name: String? = null,
        userName: String? = null,
        assigneeName: String? = null,
        assignUserName: String? = null,
        icon: Int? = null,
        avatarImg: Int? = null
) : Model(type) {
    // Each fallback chain takes the first non-null value in the order written. For example, with
    // userID, memberID and memberId all null, userId = "u1" and id = "u2", userID becomes "u1".
    init {
        if (userID == null) {
            userID = memberID ?: memberId ?: userId ?: userid ?: id ?: accountId ?: recordID ?: assigneeID ?: assignUserID
        }
        // If name, userName, assigneeName and assignUserName are all null, fullName stays null.
        if (fullName == null) fullName = name ?: userName ?: assigneeName ?: assignUserName
        // icon wins over avatarImg; iconID stays null when both are null.
        if (iconID == null) iconID = icon ?: avatarImg
    }


    // Kotlin's @Transient marks the backing field transient, which Gson skips by default. This
    // flag and level therefore keep their initial values after parsing.
    @Transient
    var isUseJobPositionNameToDisplay: Boolean = true

    @Transient
    var level: Int? = null


    // endPosition is derived from both positions. Either setter recomputes it from the other's
    // current value, so the order of assignment does not matter.
    @SerializedName("StartPosition")
    var startPosition: Int = 0
        set(value) {
            field = value
            // With lenght = 3, setting startPosition = 5 gives endPosition = 7. With lenght still
            // 0, it gives 4.
            endPosition = value + lenght - 1
        }
    @SerializedName("EndPosition")
    var endPosition: Int = 0
        // Only the two setters change endPosition, so callers cannot set it out of step with start
        // and length.
        private set

    @SerializedName("Lenght")
    var lenght: Int = 0
        set(value) {
            field = value
            // With startPosition = 5, setting lenght = 1 gives endPosition = 5, meaning a
            // one-position span starts and ends at the same index.
            endPosition = startPosition + value - 1
        }


    // select below reads and writes this same flag.
    var isSelect: Boolean = false


    var IsRemove = false

    var isUnAssignMember: Boolean = false

    // Returns an empty string when roleType is null or matches none of ADMIN, MEMBER or LIMIT.
    fun getRoleName(context: Context): String {
        var roleName = ""
        when (roleType) {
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

    // Other names callers use for the properties above.
    var FullName: String?
        @JvmName("fullNameAlias")
        get() = fullName
        // fullName and FullName would both compile to getFullName/setFullName. Each alias accessor
        // therefore gets its own JvmName to avoid a clash of JVM signatures, and the same holds
        // for the aliases below.
        @JvmName("fullNameAliasAssign")
        set(value) {
            fullName = value
        }

    var AvatarColor: String?
        @JvmName("avatarColorAlias")
        get() = avatarColor
        @JvmName("avatarColorAliasAssign")
        set(value) {
            avatarColor = value
        }

    var UserID: String?
        @JvmName("userIDAlias")
        get() = userID
        @JvmName("userIDAliasAssign")
        set(value) {
            userID = value
        }

    var Avatar: String?
        @JvmName("avatarAlias")
        get() = avatar
        @JvmName("avatarAliasAssign")
        set(value) {
            avatar = value
        }

    var Email: String?
        @JvmName("emailAlias")
        get() = email
        @JvmName("emailAliasAssign")
        set(value) {
            email = value
        }

    var JobPositionName: String?
        @JvmName("jobPositionNameAlias")
        get() = jobPositionName
        @JvmName("jobPositionNameAliasAssign")
        set(value) {
            jobPositionName = value
        }

    var OrganizationUnitName: String?
        @JvmName("organizationUnitNameAlias")
        get() = organizationUnitName
        @JvmName("organizationUnitNameAliasAssign")
        set(value) {
            organizationUnitName = value
        }

    // Assigning select changes isSelect, so both names always show the same selection state.
    var select: Boolean
        @JvmName("isSelectAlias")
        get() = isSelect
        @JvmName("isSelectAliasAssign")
        set(value) {
            isSelect = value
        }

}
