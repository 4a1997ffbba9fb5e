/*
 * Data class holding a department name, so equality compares that name.
 */
package vn.com.cyretro.tms.eventbus

data class ChangeDepartmentNameSuccess(val departmentName : String)
