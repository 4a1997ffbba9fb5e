package vn.com.cyretro.tms.entity

/**
 * An organisation unit chosen as a custom-field filter value.
 */
class OrganizationFilterEntity(
    var organizationUnitID: String? = null,
    var organizationUnitName: String? = null,
)
