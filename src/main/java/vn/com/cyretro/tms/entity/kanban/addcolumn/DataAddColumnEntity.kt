/*
 * Result data of adding a column: a list of KanbansItem columns.
 */
package vn.com.cyretro.tms.entity.kanban.addcolumn

import vn.com.cyretro.tms.entity.kanban.KanbansItem

data class DataAddColumnEntity(
    var kanbans: ArrayList<KanbansItem>? = null,
)
