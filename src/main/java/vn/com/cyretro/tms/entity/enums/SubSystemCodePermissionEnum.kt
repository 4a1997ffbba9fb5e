package vn.com.cyretro.tms.entity.enums

/**
 * Sub-system codes of the permission entries.
 */
enum class SubSystemCodePermissionEnum {
    Project,
    Department,
    System
}
