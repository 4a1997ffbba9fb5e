package vn.com.cyretro.tms.entity

/**
 * An organisation unit (department tree of the company).
 */
class OrganizationEntity(
    var organizationUnitID: String? = null,
    var organizationUnitName: String? = null,
    var name: String? = null,
    var parentID: String? = null,
    var MISACode: String? = null,
    var organizationUnitCode: String? = null,
    var isParent: Any? = null,  // true, 1 or 1.0
    var sortOrder: Int? = null,
    var isSelected: Boolean? = null,
) {
    // Chosen in the organisation picker, kept on the client only.
    @Transient
    var selected: Boolean = false
}
