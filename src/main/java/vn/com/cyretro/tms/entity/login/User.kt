/*
 * A user as the server describes it: profile, organisation, role, tenant, session tokens and
 * options. The same type also serves for project members and for the users listed in log entries.
 * Several fields are typed Any? because they can arrive as either a boolean or a number.
 */
package vn.com.cyretro.tms.entity.login

import vn.com.cyretro.tms.entity.project.Project

data class User(
    var userID: String? = null,
    var userName: String? = null,
    var fullName: String? = null,
    var email: String? = null,
    var avatar: String? = null,
    var avatarLink: String? = null,
    var avatarColor: String? = null,
    var jobPositionID: String? = null,
    var jobPositionName: String? = null,
    var organizationUnitID: String? = null,
    var organizationUnitName: String? = null,
    var roleID: String? = null,
    var roleName: String? = null,
    var roleType: Int? = null,
    var roleCode: String? = null,
    var oldRoleName: String? = null,
    var MISAIDEmail: String? = null,
    var IsAdmin: Any? = null,  // true/false or 1/0
    var involved: Any? = null,
    var state: Int? = null,
    var tenantID: String? = null,
    var tenantCode: String? = null,
    var tenantName: String? = null,
    var tax: String? = null,
    var sessionID: String? = null,
    var refreshToken: String? = null,
    var expiresInSeconds: Int? = null,
    var applications: ArrayList<String>? = null,  // application codes the account may use, e.g. "Task"
    var misaIdToken: MisaIdToken? = null,
    var userOptions: UserOptions? = null,
    var quotations: Quotations? = null,
    var privateProject: Project? = null,
    var projectID: Int? = null,
    var projectName: String? = null,
    var projectUserID: Int? = null,
    var createdBy: String? = null,
    var createdDate: String? = null,
    var modifiedBy: String? = null,
    var modifiedDate: String? = null,
    var editVersion: String? = null,
    var oldData: String? = null,
    var loginName: String? = null,
    var password: String? = null,
    var mobile: String? = null,
) {
    // Defaults to true; as a body property it is not serialized and is left out of equals,
    // hashCode and copy.
    @Transient
    var isUseJobPositionNameToDisplay: Boolean = true

    // Chosen row in the suggested-accounts list.
    @Transient
    var selected: Boolean = false

    // Read-only alias of MISAIDEmail.
    val misaidEmail: String?
        get() = MISAIDEmail

    // Has no field of its own: it reads and writes IsAdmin, so callers must handle either form
    // that field can hold.
    var isAdmin: Any?
        get() = IsAdmin
        set(value) {
            IsAdmin = value
        }

    @JvmName("userOptionsValue")
    fun getUserOptions(): UserOptions? = userOptions

    // null when userOptions is null; otherwise the SettingProjectDefault held by userOptions.
    val settingProjectDefault: SettingProjectDefault?
        get() = userOptions?.SettingProjectDefault

    // Returns the same value as settingProjectDefault, under a JVM name that does not clash with
    // that property's getter.
    @JvmName("settingProjectDefaultValue")
    fun getSettingProjectDefault(): SettingProjectDefault? = settingProjectDefault
}
