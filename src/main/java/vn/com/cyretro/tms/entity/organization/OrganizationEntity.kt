package vn.com.cyretro.tms.entity.organization

/**
 * An organisation unit as listed by the organisation picker.
 */
class OrganizationEntity(
    var organizationUnitID: String? = null,
    var organizationUnitName: String? = null,
    var parentID: String? = null,
    var MISACode: String? = null,
    var sortOrder: Int? = null,
)
