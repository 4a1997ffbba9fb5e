/*
 * Actions in an approval's options menu: edit, delete, or more.
 */
package vn.com.cyretro.tms.entity.enums

enum class ApprovalMoreOptionEnum {
    EDIT,
    DELETE,
    MORE
}
