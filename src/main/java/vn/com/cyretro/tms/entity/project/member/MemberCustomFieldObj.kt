/*
 * Flat record of one member's id, name, job position, email and organization unit, with every
 * field nullable and unset by default.
 */
package vn.com.cyretro.tms.entity.project.member

data class MemberCustomFieldObj(
        var UserID: String? = null,
        var FullName: String? = null,
        var JobPositionName: String? = null,
        var JobPositionID: String? = null,
        var Email: String? = null,
        var OrganizationUnitName: String? = null,
        var OrganizationUnitID: String? = null
)
