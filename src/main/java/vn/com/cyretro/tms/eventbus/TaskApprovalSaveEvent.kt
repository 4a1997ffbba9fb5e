/*
 * Carries one nullable flag, isMulti, which stays null unless a value is passed in.
 */
package vn.com.cyretro.tms.eventbus

class TaskApprovalSaveEvent(
    var isMulti: Boolean? = null
)
