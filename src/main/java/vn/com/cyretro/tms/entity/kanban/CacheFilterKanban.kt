/*
 * Pairs a project ID with an EFilterList choice; both fields are mutable and nullable.
 */
package vn.com.cyretro.tms.entity.kanban

import vn.com.cyretro.tms.viewcontroller.main.projectkanban.list.bottomsheet.EFilterList

data class CacheFilterKanban(
    var projectID: Int? = null,
    var filter: EFilterList? = null,
)
