/*
 * Pairs two nullable strings, Data and DisplayType, both defaulting to null.
 */
package vn.com.cyretro.tms.entity.tasks

data class ListTaskParentObject(
    var Data: String? = null,
    var DisplayType: String? = null,
)
