/*
 * Pairs a nullable integer ID with a nullable IsDepartment integer.
 */
package vn.com.cyretro.tms.entity

class RoleTypeUserEntity(
    var ID: Int? = null,

    var IsDepartment: Int? = null
)
