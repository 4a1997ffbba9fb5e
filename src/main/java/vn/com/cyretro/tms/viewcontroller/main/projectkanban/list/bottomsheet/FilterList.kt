/*
 * Pairs an optional project ID with its chosen sort option; both are mutable and start null.
 */
package vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet

data class FilterList(
    var projectID: Int? = null,
    var filter: EFilterList? = null
)
